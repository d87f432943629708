/*
 * Tests the Check base class through a minimal check, and CheckConfig's fallback command. The
 * first test writes a Swings section with max-vl 3 into config.yml and reloads before the check is
 * built, so loadConfig picks up that limit. The third swing then reaches the limit, the default
 * kick runs only after flag has returned, and the VL goes back to 0. The second test loads YAML
 * text straight into a CheckConfig to show that a blank command falls back to the default kick.
 */
package paw.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paw.anticheat.checks.Check;
import paw.anticheat.checks.check.CheckConfig;
import paw.anticheat.checks.check.CheckInfo;
import paw.anticheat.data.PlayerData;

class CheckBaseTest {

    @TempDir
    File root;

    /** Flags every swing; remembers whether the player was still online right after the flag. */
    static class Swings extends Check {
        /**
         * Set after flag returns; true means the kick did not happen inside flag.
         */
        boolean onlineAfterFlag;

        Swings() {
            super("Swings", PawAc.getInstance());
        }

        @Override
        public void loadCheckConfig() {
        }

        @EventHandler
        public void onSwing(PlayerAnimationEvent event) {
            flag(event.getPlayer(), plugin.getPlayerDataManager().get(event.getPlayer().getUniqueId()), "swing");
            onlineAfterFlag = event.getPlayer().isOnline();
        }
    }

    @Test
    void flagsReachThePunishmentCommandOnTheNextTick() throws Exception {
        Harness h = new Harness(root, "join Steve", "join Admin", "perm Admin pawac.verbose");
        // The section must exist before the check is built, because loadConfig below reads it
        // once.
        h.editConfig("checks:\n", "checks:\n  Swings:\n    max-vl: 3\n");
        h.run("cmd console pawac reload", "cmd console pawac verbose Steve");
        Swings check = new Swings();
        check.loadConfig();
        check.onEnable();
        // Kept before the kick, so the VL can still be read from this object after Steve has left.
        PlayerData data = h.plugin().getPlayerDataManager().get(Bukkit.getPlayer("Steve").getUniqueId());

        String two = h.run("swing Steve", "swing Steve");
        assertTrue(two.contains("[Admin] [Verbose Swings] Steve -> swing"), two);
        assertFalse(two.contains("Kicked"), two);
        String third = h.run("swing Steve");
        // The handler still saw Steve online after the third flag, yet the same run ends with the
        // kick, so it is carried out after the handler returns.
        assertTrue(check.onlineAfterFlag);
        assertTrue(third.endsWith("[Server] Kicked Steve: [PawAc] Violation (Swings)\n[Server] Steve left"), third);
        // Reaching max-vl punishes and also resets this check's VL.
        assertEquals(0, data.getVL("Swings"));

        check.onDisable();
        // Listeners are listed by simple class name, so the check's absence shows that onDisable
        // unregistered it.
        assertFalse(h.listeners().contains("Swings"));
    }

    @Test
    void checkConfigRestoresTheDefaultKickWhenItsCommandIsBlanked() {
        // Started only so that PawAc.getInstance() is set when CheckInfo is built.
        new Harness(root);
        CheckConfig config = new CheckConfig(new CheckInfo("Swings", PawAc.getInstance()));
        config.load(YamlConfiguration.loadConfiguration(new StringReader("checks:\n  Swings:\n    punishment-command: ban %player%\n")));
        assertEquals("ban %player%", config.getPunishmentCommand());
        // A single space counts as blank; the default kick message names the check.
        config.load(YamlConfiguration.loadConfiguration(new StringReader("checks:\n  Swings:\n    punishment-command: ' '\n")));
        assertEquals("kick %player% [PawAc] Violation (Swings)", config.getPunishmentCommand());
    }
}
