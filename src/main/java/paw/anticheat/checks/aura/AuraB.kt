/*
 * Watches the pitch changes of players who attacked within a short window and counts how many
 * times in a row the pitch direction reverses. Its state lives on PlayerData: the last pitch sign,
 * the length of the reversal run and the buffer. A run of at least minConsecutiveChangesThreshold
 * grows the buffer, other qualifying moves shrink it, and flag is called once the buffer hits
 * maxBuffer.
 */
package paw.anticheat.checks.aura

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.player.PlayerMoveEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import paw.anticheat.data.PlayerData

/**
 * Aura B Check: Inconsistent Pitch near targets.
 */
class AuraB(plugin: PawAc) : AbstractCheck("AuraB", plugin) {

    private var minPitchDeltaForShake = 0.05f
    private var minConsecutiveChangesThreshold = 2
    private var maxMsSinceHitForShake = 250L
    private var exemptGracePeriodAfterTeleportMs = 500L
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.03
    private var maxBuffer = 15.0

    override fun loadSpecificConfig(checkName: String) {
        minPitchDeltaForShake = configManager.getCheckDouble(checkName, "min-pitch-delta-for-shake", minPitchDeltaForShake.toDouble()).toFloat()
        minConsecutiveChangesThreshold = configManager.getCheckInt(checkName, "min-consecutive-changes-threshold", minConsecutiveChangesThreshold)
        maxMsSinceHitForShake = configManager.getCheckInt(checkName, "max-ms-since-hit-for-shake", maxMsSinceHitForShake.toInt()).toLong()
        exemptGracePeriodAfterTeleportMs = configManager.getCheckInt(checkName, "exempt-grace-period-after-teleport-ms", exemptGracePeriodAfterTeleportMs.toInt()).toLong()
        bufferIncrease = configManager.getCheckDouble(checkName, "buffer-increase", bufferIncrease)
        bufferDecay = configManager.getCheckDouble(checkName, "buffer-decay", bufferDecay)
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onPlayerRotation(event: PlayerMoveEvent) {
        val to = event.to ?: return
        val data = plugin.playerDataManager[event.player.uniqueId] ?: return
        val pitchChange = to.pitch - event.from.pitch
        // Smaller pitch changes return before any state changes, so they neither break nor extend
        // a reversal run.
        if (abs(pitchChange) < minPitchDeltaForShake) return

        val now = System.currentTimeMillis()
        if (now - data.lastTeleportTime < exemptGracePeriodAfterTeleportMs) return
        // Moves made too long after the last attack drain the buffer but keep the stored sign and
        // run length.
        if (now - data.lastAttackTime > maxMsSinceHitForShake) {
            decayBuffer(data)
            return
        }
        // Because the change is at least minPitchDeltaForShake in size, the sign here is +1 or -1
        // when that threshold is positive. A reversal extends the run and a move in the same
        // direction resets it to 0, so up, down, up gives a run of 1 and then 2. With the default
        // threshold of 2, the third move of that pattern grows the buffer.
        val pitchSign = sign(pitchChange)
        data.auraBConsecutiveSignChanges =
            if (pitchSign == -data.auraBLastPitchSign) data.auraBConsecutiveSignChanges + 1 else 0
        data.auraBLastPitchSign = pitchSign
        if (data.auraBConsecutiveSignChanges >= minConsecutiveChangesThreshold) increaseBuffer(data) else decayBuffer(data)
    }

    private fun increaseBuffer(data: PlayerData) {
        data.auraBBuffer = min(maxBuffer, data.auraBBuffer + bufferIncrease)
        // The buffer has already been raised when the player cannot be found, so only the report
        // is skipped.
        val player = plugin.server.getPlayer(data.uuid) ?: return
        if (data.auraBBuffer >= maxBuffer) {
            flag(player, "pitch shake x${data.auraBConsecutiveSignChanges}")
        } else {
            verbose(player, "pitch shake x%d, buffer %.2f", data.auraBConsecutiveSignChanges, data.auraBBuffer)
        }
    }

    /**
     * Floors the buffer at zero, and callers here use the default bufferDecay amount.
     */
    private fun decayBuffer(data: PlayerData, amount: Double = bufferDecay) {
        data.auraBBuffer = max(0.0, data.auraBBuffer - amount)
    }
}
