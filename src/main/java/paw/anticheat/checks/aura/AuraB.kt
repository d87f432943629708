package paw.anticheat.checks.aura

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.player.PlayerMoveEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import paw.anticheat.data.PlayerData
import wendogs.nativka.Loader

/**
 * Aura B Check: Inconsistent Pitch near targets.
 */
class AuraB(plugin: PawAc) : AbstractCheck("AuraB", plugin) {

    private var minPitchDeltaForShake = 0.05f
    private var minConsecutiveChangesThreshold = 2
    /**
     * 250 ms is five server ticks at the standard 50 ms per tick.
     */
    private var maxMsSinceHitForShake = 250L
    private var exemptGracePeriodAfterTeleportMs = 500L
    private var bufferIncrease = 1.0
    /**
     * One increase takes about 34 decays to clear (1.0 / 0.03 ≈ 33.3); the buffer caps at 15.
     */
    private var bufferDecay = 0.03
    private var maxBuffer = 15.0

    companion object {
        init {
            Loader.registerNativesForClass(7, AuraB::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    external fun onPlayerRotation(event: PlayerMoveEvent)

    private external fun increaseBuffer(data: PlayerData)

    /**
     * The default is read from bufferDecay at each call, so a changed bufferDecay applies to later
     * calls without touching callers.
     */
    private external fun decayBuffer(data: PlayerData, amount: Double = bufferDecay)
}
