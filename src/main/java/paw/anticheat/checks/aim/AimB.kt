/*
 * On every player move, gathers the latest yaw and pitch deltas from the player's data, drops
 * small ones, and passes the rest to MathUtils.gcd with a tolerance. A result inside the
 * configured GCD band adds to a per-player buffer in gcdBuffers, and any other result drains it.
 * flag is called only once the buffer reaches its cap. loadSpecificConfig replaces the defaults
 * below with configured values, and clearState drops the player's buffer.
 */
package paw.anticheat.checks.aim

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import org.bukkit.event.EventHandler
import org.bukkit.event.player.PlayerMoveEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import paw.anticheat.utils.MathUtils

/**
 * Aim B: GCD signature check for sensitivity fingerprints.
 *
 * Collects recent yaw/pitch deltas and computes the greatest common divisor
 * of positive deltas. A near-stable GCD repeated across the window suggests
 * a fixed sensitivity divisor used by aim assistance.
 *
 * @param plugin The PawAc instance.
 */
class AimB(plugin: PawAc) : AbstractCheck("AimB", plugin) {

    // Configurable thresholds
    private var historySize: Int = 20
    /**
     * Below this many filtered deltas the move is skipped without touching the buffer.
     */
    private var minSamplesForGCD: Int = 8
    private var minDeltaFilter = 0.01f // Ignore tiny deltas
    private var gcdEpsilon = 0.0001f // Float comparison tolerance
    private var minGcdThreshold = 0.001f // Reject too-small GCDs
    private var maxGcdThreshold = 0.1f // Reject too-large GCDs
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.05
    private var maxBuffer = 10.0

    // Buffers
    private val gcdBuffers = ConcurrentHashMap<UUID, Double>()

    override fun loadSpecificConfig(checkName: String) {
        historySize = configManager.getCheckInt(checkName, "history-size", historySize)
        minSamplesForGCD = configManager.getCheckInt(checkName, "min-samples-for-gcd", minSamplesForGCD)
        minDeltaFilter = configManager.getCheckDouble(checkName, "min-delta-filter", minDeltaFilter.toDouble()).toFloat()
        gcdEpsilon = configManager.getCheckDouble(checkName, "gcd-epsilon", gcdEpsilon.toDouble()).toFloat()
        minGcdThreshold = configManager.getCheckDouble(checkName, "min-gcd-threshold", minGcdThreshold.toDouble()).toFloat()
        maxGcdThreshold = configManager.getCheckDouble(checkName, "max-gcd-threshold", maxGcdThreshold.toDouble()).toFloat()
        bufferIncrease = configManager.getCheckDouble(checkName, "buffer-increase", bufferIncrease)
        bufferDecay = configManager.getCheckDouble(checkName, "buffer-decay", bufferDecay)
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer)
    }

    @EventHandler(ignoreCancelled = true)
    fun onPlayerMove(event: PlayerMoveEvent) {
        val player = event.player
        val data = plugin.playerDataManager[player.uniqueId] ?: return
        // Up to historySize values from each list are joined, so the default window holds at most
        // 40 deltas; only those above minDeltaFilter count.
        val deltas = (data.yawDeltas.toList().takeLast(historySize) + data.pitchDeltas.toList().takeLast(historySize))
            .filter { it > minDeltaFilter }
        if (deltas.size < minSamplesForGCD) return

        val gcd = MathUtils.gcd(deltas, gcdEpsilon.toDouble())
        if (gcd >= minGcdThreshold && gcd <= maxGcdThreshold) {
            // merge stores bufferIncrease on a player's first hit and otherwise adds it, capped at
            // maxBuffer; the lambda never returns null, so the !! holds. With the defaults, ten
            // in-band results in a row from zero reach 10 and flag, and each further in-band
            // result flags again while the buffer stays at the cap.
            val buffer = gcdBuffers.merge(player.uniqueId, bufferIncrease) { old, inc -> min(maxBuffer, old + inc) }!!
            if (buffer >= maxBuffer) flag(player, "gcd %.5f of %d deltas".format(gcd, deltas.size))
            else verbose(player, "gcd %.5f, buffer %.2f", gcd, buffer)
        } else {
            // Out-of-band results subtract bufferDecay with a floor of zero, and a player with no
            // entry gets 0.0. At 0.05 per move, twenty such moves undo one hit.
            gcdBuffers.merge(player.uniqueId, 0.0) { old, _ -> max(0.0, old - bufferDecay) }
        }
    }

    override fun clearState(uuid: UUID) {
        gcdBuffers.remove(uuid)
    }
}
