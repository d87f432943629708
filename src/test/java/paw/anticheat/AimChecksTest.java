package paw.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.function.IntToDoubleFunction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AimChecksTest {

    /** A hand on a mouse: uneven turning speed with jitter, pitch drifting up and down. */
    static final IntToDoubleFunction HUMAN_YAW = i -> 2 + 1.5 * Math.sin(0.7 * i) + 0.8 * Math.sin(2.3 * i);
    static final IntToDoubleFunction HUMAN_PITCH = i -> 0.6 * Math.sin(0.9 * i + 1) + 0.4 * Math.sin(1.7 * i);

    @TempDir
    File root;

    /** Admin sees alerts and Human's verbose lines; Bot and Human turn, Victim is hit. */
    Harness start() {
        Harness h = new Harness(root, "join Admin", "perm Admin pawac.admin", "perm Admin pawac.verbose",
                "join Bot", "join Human", "join Victim");
        h.run("cmd console pawac verbose Human");
        return h;
    }

    /** One move per step, turning by dYaw(i) and dPitch(i) degrees; returns what the moves printed. */
    static String turn(Harness h, String name, int moves, IntToDoubleFunction dYaw, IntToDoubleFunction dPitch) {
        String[] lines = new String[moves];
        double yaw = 0, pitch = 0;
        for (int i = 0; i < moves; i++) {
            lines[i] = String.format(Locale.ROOT, "move %s 0 64 0 %.4f %.4f", name,
                    yaw += dYaw.applyAsDouble(i), pitch += dPitch.applyAsDouble(i));
        }
        return h.run(lines);
    }

    static String attacks(Harness h, String name, int n) {
        return h.run(Collections.nCopies(n, "attack " + name + " Victim").toArray(String[]::new));
    }

    @Test
    void aimAFlagsTurningAtOneExactSpeed() {
        Harness h = start();
        // 2 degrees of yaw and 1 of pitch every move: the 16th move sees 15 equal deltas.
        String bot = turn(h, "Bot", 20, i -> 2, i -> i % 2 == 0 ? 1 : -1);
        assertTrue(bot.contains("[Admin] [PawAc] Bot провалил AimA (VL: 5/20) [std dev yaw 0"), bot);
        assertFalse(bot.contains("(VL: 6/20) [std dev"), bot);
        assertFalse(turn(h, "Human", 30, HUMAN_YAW, HUMAN_PITCH).contains("AimA"));
    }

    @Test
    void aimBFlagsDeltasSharingOneSmallDivisor() {
        Harness h = start();
        // Uneven turns, but every delta is a multiple of 0.02 degrees.
        String bot = turn(h, "Bot", 20, i -> 0.02 * (5 + i * 7 % 11), i -> 0.02 * (2 + i * 5 % 7));
        assertTrue(bot.contains("[Admin] [PawAc] Bot провалил AimB (VL: 1/20) [gcd 0"), bot);
        // Not even a buffer increase (Human's verbose lines would show it).
        String human = turn(h, "Human", 30, HUMAN_YAW, HUMAN_PITCH);
        assertFalse(human.contains("AimB"), human);
    }

    @Test
    void aimCombatAnalysisFlagsLockedSteadyAimAfterEnoughHits() {
        Harness h = start();
        // Two alternating steps, pitch paired with yaw: consistency, gcd 0.05, entropy and correlation.
        turn(h, "Bot", 20, i -> 0.3 + 0.05 * (i % 2), i -> 0.1 + 0.05 * (i % 2));
        assertFalse(attacks(h, "Bot", 7).contains("провалил AimCombatAnalysis"));
        String hit = attacks(h, "Bot", 1);
        assertTrue(hit.contains("Bot провалил AimCombatAnalysis (VL: 1/20) [consistency, gcd, entropy, correlation]"), hit);
        turn(h, "Human", 30, HUMAN_YAW, HUMAN_PITCH);
        String human = attacks(h, "Human", 8);
        assertFalse(human.contains("AimCombatAnalysis"), human);
    }
}
