package paw.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuraChecksTest {

    private static final Locale LOCALE = Locale.getDefault();

    @TempDir
    File root;

    @AfterEach
    void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    /** The admin Adm gets the alerts; the target Alex stands 3 blocks ahead of the players, at 0 64 3. */
    private Harness start(String... players) {
        Harness h = new Harness(root);
        h.run("join Adm", "perm Adm pawac.admin", "join Alex", "teleport Alex 0 64 3 180 0");
        for (String player : players) h.run("join " + player);
        return h;
    }

    private static boolean flagged(CharSequence out, String player, String check) {
        return out.toString().contains("[Adm] [PawAc] " + player + " провалил " + check + " (VL: ");
    }

    /** "move" to the view from 0 64 0 (eye 65.62) at the middle (y 64.9) of a body standing at x 64 3, plus a yaw offset. */
    private static String aim(String player, double x, double yawOffset) {
        double yaw = Math.toDegrees(Math.atan2(-x, 3)) + yawOffset;
        double pitch = Math.toDegrees(Math.atan2(0.72, Math.hypot(x, 3)));
        return String.format(Locale.ROOT, "move %s 0 64 0 %.3f %.3f", player, yaw, pitch);
    }

    @Test
    void auraAFlagsASnapThatEndsOnTheTarget() {
        Harness h = start("Steve", "Bob");
        // Both flick 30 degrees and hit at once; Steve lands on the middle of Alex's body, Bob 3 degrees beside it.
        String out = h.run("move Steve 0 64 0 -30 13.5", aim("Steve", 0, 0), "swing Steve", "attack Steve Alex",
                "move Bob 0 64 0 -30 13.5", aim("Bob", 0, 3), "swing Bob", "attack Bob Alex");
        assertTrue(out.contains("[Adm] [PawAc] Steve провалил AuraA (VL: 1/20) [snap 30"), out);
        assertFalse(flagged(out, "Bob", "AuraA"), out);
    }

    @Test
    void auraBFlagsPitchShakingRightAfterHits() {
        Harness h = start("Steve", "Bob");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            if (i % 4 == 0) out.append(h.run("swing Steve", "attack Steve Alex", "swing Bob", "attack Bob Alex"));
            // Steve's pitch turns back on every move; Bob follows Alex's head up and down (14 13 12 13 14 ...),
            // turning back every second move.
            out.append(h.run("move Steve 0 64 0 0 " + (i % 2 == 0 ? 12 : 15), "move Bob 0 64 0 0 " + (12 + Math.abs(i % 4 - 2))));
        }
        assertTrue(flagged(out, "Steve", "AuraB"), out.toString());
        assertFalse(flagged(out, "Bob", "AuraB"), out.toString());
    }

    @Test
    void auraCFlagsTargetSwitchesWithinTwoTicks() {
        Harness h = start("Steve", "Bob", "Anna");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 10; i++) out.append(h.run("swing Steve", "attack Steve " + (i % 2 == 0 ? "Alex" : "Anna")));
        for (int i = 0; i < 7; i++) out.append(h.run("swing Bob", "attack Bob " + (i % 2 == 0 ? "Alex" : "Anna"), "wait 150"));
        assertTrue(flagged(out, "Steve", "AuraC"), out.toString());
        assertFalse(flagged(out, "Bob", "AuraC"), out.toString());
    }

    @Test
    void auraEFlagsHitsAtAnEvenRhythm() {
        Harness h = start("Steve", "Bob");
        // Steve hits every 50 ms step; Bob only on the steps marked x, so his gaps vary from 50 to 200 ms.
        String bobHits = "xx.x..xx...x.xx.x...xx.x..x.xx.x";
        StringBuilder out = new StringBuilder();
        for (char step : bobHits.toCharArray()) {
            out.append(h.run("swing Steve", "attack Steve Alex"));
            if (step == 'x') out.append(h.run("swing Bob", "attack Bob Alex"));
            h.run("wait 50");
        }
        assertTrue(flagged(out, "Steve", "AuraE"), out.toString());
        assertFalse(flagged(out, "Bob", "AuraE"), out.toString());
    }

    @Test
    void auraGFlagsHitsWithoutASwing() {
        Harness h = start("Steve", "Bob");
        // Steve's only swing is 200 ms before his three hits; Bob swings before each of his.
        String out = h.run("swing Steve", "wait 200", "attack Steve Alex", "swing Bob", "attack Bob Alex",
                "attack Steve Alex", "swing Bob", "attack Bob Alex", "attack Steve Alex", "swing Bob", "attack Bob Alex");
        assertTrue(out.contains("[Adm] [PawAc] Steve провалил AuraG (VL: 1/20) [no swing before hit]"), out);
        assertFalse(flagged(out, "Bob", "AuraG"), out);
    }

    @Test
    void auraHFlagsAimThatFollowsAWalkingTargetSmoothly() {
        Harness h = start("Steve", "Bob");
        h.run(aim("Steve", -1.1, 0).replace("move", "teleport"), aim("Bob", -1.1, 0).replace("move", "teleport"),
                "teleport Alex -1.1 64 3 180 0");
        // Alex walks sideways 0.1 a step; Steve's view stays on him, Bob's overshoots and corrects like a hand.
        double[] hand = {2.5, -1.5, 3, 0.5, -2.5, 1};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            double x = -1 + 0.1 * i;
            out.append(h.run(String.format(Locale.ROOT, "move Alex %.1f 64 3 180 0", x),
                    aim("Steve", x, 0), "swing Steve", "attack Steve Alex", aim("Bob", x, hand[i % 6]), "swing Bob", "attack Bob Alex"));
        }
        assertTrue(out.toString().contains("[Adm] [PawAc] Steve провалил AuraH (VL: 1/20) [speed change 0"), out.toString());
        assertFalse(flagged(out, "Bob", "AuraH"), out.toString());
    }

    @Test
    void flagsReachVerboseAlertsPunishmentButNotBypassOrAReturningPlayer() throws Exception {
        Harness h = start("Steve", "Byp", "Watcher");
        h.editConfig("    max-vl: 20\n    max-time-between-swing-and-damage-ms: 75\n    no-swing-vl-increase: 1",
                "    max-vl: 2\n    max-time-between-swing-and-damage-ms: 75\n    no-swing-vl-increase: 3");
        // A decimal-comma locale must not reach the coordinates in the punishment command.
        Locale.setDefault(Locale.GERMANY);
        Path punish = root.toPath().resolve("plugins/PawAc/punish.yml");
        Files.writeString(punish, Files.readString(punish).replace("AuraG:\n    command: 'kick %player% [PawAc] %check% (VL %vl%/%max_vl%)'",
                "AuraG:\n    command: 'kick %player% [PawAc] %check% (VL %vl%/%max_vl%) at %x%'"));
        h.run("cmd console pawac reload", "perm Watcher pawac.verbose", "perm Byp pawac.bypass", "cmd Adm pawac notify on",
                "cmd console pawac verbose Steve on");

        // Two hits without a swing, then Steve reconnects: his next hit starts from an empty buffer.
        String out = h.run("attack Steve Alex", "attack Steve Alex", "quit Steve", "join Steve",
                "cmd console pawac verbose Steve on", "attack Steve Alex");
        // (Decimals in the details follow the JVM's locale, so the checks here stop before the separator.)
        assertTrue(out.contains("[Watcher] [Vrb AuraG] no swing before hit, buffer 2"), out);
        assertTrue(out.substring(out.indexOf("Steve joined")).contains("[Watcher] [Vrb AuraG] no swing before hit, buffer 1"), out);
        assertFalse(out.contains("провалил"), out);

        // The third hit flags three times: VL 2 of 2 punishes and restarts the VL; the kick runs on the next tick.
        out = h.run("attack Steve Alex", "attack Steve Alex");
        assertTrue(out.contains(String.join("\n",
                "[Watcher] [Verbose AuraG] Steve -> no swing before hit",
                "[Adm] [PawAc] Steve провалил AuraG (VL: 2/2) [no swing before hit]",
                "[Watcher] [Verbose AuraG] Steve -> no swing before hit",
                "[Adm] [PawAc] Steve провалил AuraG (VL: 1/2) [no swing before hit]",
                "[PawAc] Наказание игрока Steve за проверку AuraG (VL: 2/2). Команда: kick Steve [PawAc] AuraG (VL 2/2) at 0.0",
                "[Server] Kicked Steve: [PawAc] AuraG (VL 2/2) at 0.0",
                "[Server] Steve left",
                "[Adm] [PawAc Punish] Steve был наказан проверкой AuraG (VL: 2/2). Команда: kick Steve [PawAc] AuraG (VL 2/2) at 0.0")), out);
        assertFalse(out.contains("[Watcher] [PawAc]"), out);
        assertNull(h.server.getPlayerExact("Steve"));

        out = h.run("attack Byp Alex", "attack Byp Alex", "attack Byp Alex", "attack Byp Alex");
        assertFalse(out.contains("провалил") || out.contains("Kicked"), out);
        assertNotNull(h.server.getPlayerExact("Byp"));
    }
}
