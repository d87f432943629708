/*
 * Drives one player through join, moves, teleport, attack and quit, and reads the PlayerData kept
 * for them. Moves record yaw and pitch deltas, wrapped so that a turn across 0/360 counts the
 * short way, in lists capped at 30 entries. A teleport updates the last location and time and
 * resets the AuraB sign-change state. Quitting drops the data, and a rejoin gets a new, empty
 * object.
 */
package paw.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paw.anticheat.data.PlayerData;

class PlayerTrackingTest {

    @TempDir
    File root;

    @Test
    void joinMoveTeleportAttackQuit() {
        Harness h = new Harness(root, "join Steve", "join Alex");
        UUID steve = Bukkit.getPlayer("Steve").getUniqueId();
        PlayerData data = h.plugin().getPlayerDataManager().get(steve);
        assertNotNull(data);

        // 0 -> 350 is a turn of 10 degrees, not 350.
        h.run("move Steve 0 64 0 350 5", "move Steve 1 64 0 350 5");
        assertEquals(List.of(10.0F), List.copyOf(data.getYawDeltas()));
        assertEquals(List.of(5.0F), List.copyOf(data.getPitchDeltas()));
        // Thirty-five more 1-degree turns on top of the first delta make 36; only 30 remain, and
        // the unchanged pitch is counted as a delta too.
        for (int i = 1; i <= 35; i++) h.run("move Steve 1 64 0 " + (350 + i) + " 5");
        assertEquals(30, data.getYawDeltas().size());
        assertEquals(30, data.getPitchDeltas().size());

        // Seeds AuraB's state with nonzero values so that the teleport's reset can be seen.
        data.setAuraBLastPitchSign(1);
        data.setAuraBConsecutiveSignChanges(3);
        h.run("teleport Steve 100 70 -5 90 0");
        assertEquals(100.0, data.getLastLocation().getX());
        assertTrue(data.getLastTeleportTime() > 0);
        assertEquals(0, data.getAuraBConsecutiveSignChanges());
        assertEquals(0, data.getAuraBLastPitchSign());

        h.run("attack Steve Alex");
        assertTrue(data.getLastAttackTime() > 0);

        h.run("quit Steve");
        // Quitting removes the entry rather than leaving it empty.
        assertNull(h.plugin().getPlayerDataManager().get(steve));
        h.run("join Steve");
        PlayerData fresh = h.plugin().getPlayerDataManager().get(steve);
        assertNotNull(fresh);
        // A new object, not the old one cleared: stale deltas cannot carry over a reconnect.
        assertTrue(fresh != data && fresh.getYawDeltas().isEmpty());
    }
}
