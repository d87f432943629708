/*
 * Checks start-up, stop and the /pawac command through the Harness. Start-up must write both
 * config files, log their loading, register one listener per check plus PlayerListener, and create
 * data for a player who joined before the plugin loaded. Stop must unregister every listener,
 * empty the player data and turn off admin notifications. The command tests cover the admin
 * permission, help output, the sorted checks list and its status after reload, notify's
 * player-only toggle, verbose on a named target, and tab completion.
 */
package paw.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndCommandsTest {

    @TempDir
    File root;

    @Test
    void startWritesConfigsRegistersAndStopClears() {
        // Early is online before load, so its data can only come from start-up picking up players
        // who are already online.
        Harness h = new Harness(root, "join Early");
        String log = String.join("\n", h.out);
        assertTrue(new File(root, "plugins/PawAc/config.yml").isFile());
        assertTrue(new File(root, "plugins/PawAc/punish.yml").isFile());
        assertTrue(log.contains("[PawAc] Основной config.yml загружен."), log);
        assertTrue(log.contains("[PawAc] Файл конфигурации наказаний punish.yml загружен."), log);
        // Compared after sorting, so registration order does not matter; ten listeners are
        // expected: nine checks and PlayerListener.
        assertEquals(List.of("AimA", "AimB", "AimCombatAnalysis", "AuraA", "AuraB", "AuraC", "AuraE", "AuraG",
                "AuraH", "PlayerListener"), h.listeners().stream().sorted().toList());
        UUID early = Bukkit.getPlayer("Early").getUniqueId();
        assertTrue(h.plugin().getPlayerDataManager().containsKey(early));
        // A bare pawac from the console prints help.
        assertTrue(h.run("cmd console pawac").contains("Помощь по PawAc"));

        // Turns notifications on so the stop below has something to clear.
        h.run("perm Early pawac.admin", "cmd Early pawac notify on");
        // Held before stop so the assertions still reach this instance.
        PawAc plugin = h.plugin();
        h.run("stop");
        assertTrue(h.listeners().isEmpty());
        assertTrue(plugin.getPlayerDataManager().isEmpty());
        assertFalse(plugin.isAdminNotificationsEnabled(early));
    }

    @Test
    void pawacNeedsAdminAndShowsHelp() {
        Harness h = new Harness(root, "join Steve");
        String refused = h.run("cmd Steve pawac checks");
        assertTrue(refused.contains("[Steve] У вас нет прав"), refused);
        // The permission check comes first, so the checks list is never printed.
        assertFalse(refused.contains("AuraA"));
        h.run("perm Steve pawac.admin");
        assertTrue(h.run("cmd Steve pawac").contains("[Steve] /pawac verbose <ник> [on|off]"));
        // An unknown subcommand falls back to help.
        assertTrue(h.run("cmd Steve pawac nonsense").contains("[Steve] --- Помощь по PawAc ---"));
    }

    @Test
    void checksListSortedWithReloadedStatus() throws Exception {
        Harness h = new Harness(root);
        String shown = h.run("cmd console pawac checks");
        // Listed alphabetically, although CheckManager adds the Aura checks first.
        assertTrue(shown.contains(String.join("\n", "[CONSOLE] AimA: Включена", "[CONSOLE] AimB: Включена",
                "[CONSOLE] AimCombatAnalysis: Включена", "[CONSOLE] AuraA: Включена", "[CONSOLE] AuraB: Включена",
                "[CONSOLE] AuraC: Включена", "[CONSOLE] AuraE: Включена", "[CONSOLE] AuraG: Включена",
                "[CONSOLE] AuraH: Включена")), shown);

        // editConfig replaces exact text, so this relies on the default file's layout.
        h.editConfig("  AuraG:\n    enabled: true", "  AuraG:\n    enabled: false");
        assertTrue(h.run("cmd console pawac reload").contains("Конфигурация успешно перезагружена"));
        assertTrue(h.run("cmd console pawac checks").contains("[CONSOLE] AuraG: Выключена"));
        // Disabling one check on reload unregisters only that check's listener.
        assertFalse(h.listeners().contains("AuraG"));
        assertTrue(h.listeners().contains("AuraH"));

        h.editConfig("  AuraG:\n    enabled: false", "  AuraG:\n    enabled: true");
        h.run("cmd console pawac reload");
        assertTrue(h.run("cmd console pawac checks").contains("[CONSOLE] AuraG: Включена"));
        // Re-enabling registers a single AuraG listener, not a second copy.
        assertEquals(1, h.listeners().stream().filter("AuraG"::equals).count());
    }

    @Test
    void notifyTogglesForPlayersOnly() {
        Harness h = new Harness(root, "join Steve", "perm Steve pawac.admin");
        assertTrue(h.run("cmd console pawac notify").contains("[CONSOLE] Эту команду может использовать только игрок."));
        // With no argument notify toggles; the reply shows Steve started with notifications off.
        assertTrue(h.run("cmd Steve pawac notify").contains("Уведомления о наказаниях для вас включены"));
        assertTrue(h.run("cmd Steve pawac notify on").contains("Статус уведомлений не изменился (уже включены)"));
        assertTrue(h.run("cmd Steve pawac notify off").contains("для вас выключены"));
        assertFalse(h.plugin().isAdminNotificationsEnabled(Bukkit.getPlayer("Steve").getUniqueId()));
        // Any argument other than on or off prints the usage line.
        assertTrue(h.run("cmd Steve pawac notify maybe").contains("[Steve] Использование: /pawac notify [on|off]"));
    }

    @Test
    void verboseSetsOrTogglesTheTargetsFlag() {
        Harness h = new Harness(root, "join Alex");
        // Only online players can be targeted.
        assertTrue(h.run("cmd console pawac verbose Ghost").contains("Игрок 'Ghost' не найден онлайн."));
        assertTrue(h.run("cmd console pawac verbose").contains("Использование: /pawac verbose <ник> [on|off]"));
        // Without on or off, verbose toggles the target's flag, which starts off.
        assertTrue(h.run("cmd console pawac verbose Alex").contains("Подробный режим для игрока Alex включен"));
        assertTrue(h.plugin().getPlayerDataManager().get(Bukkit.getPlayer("Alex").getUniqueId()).isVerbose());
        assertTrue(h.run("cmd console pawac verbose Alex off").contains("Подробный режим для игрока Alex выключен"));
        assertFalse(h.plugin().getPlayerDataManager().get(Bukkit.getPlayer("Alex").getUniqueId()).isVerbose());
    }

    @Test
    void tabCompletesForAdminsOnly() {
        Harness h = new Harness(root, "join Steve", "join Alex", "join Anna");
        // Without pawac.admin there are no completions at all.
        assertTrue(h.run("tab Steve pawac ").contains("[Steve] completions: []"));
        h.run("perm Steve pawac.admin");
        assertTrue(h.run("tab Steve pawac ").contains("[Steve] completions: [checks, notify, reload, verbose]"));
        // The second argument of verbose completes the names of online players that match the
        // typed prefix.
        assertTrue(h.run("tab Steve pawac verbose A").contains("[Steve] completions: [Alex, Anna]"));
        assertTrue(h.run("tab Steve pawac notify o").contains("[Steve] completions: [off, on]"));
    }
}
