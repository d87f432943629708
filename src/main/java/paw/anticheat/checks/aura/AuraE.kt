package paw.anticheat.checks.aura

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.EntityDamageByEntityEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import wendogs.nativka.Loader

/**
 * Aura E Check: Low attack timing standard deviation.
 *
 * Detects unusually consistent time between attacks that may indicate auto clicking.
 *
 * @param plugin The PawAc instance.
 */
class AuraE(plugin: PawAc) : AbstractCheck("AuraE", plugin) {

    // Configurable thresholds
    private var historySize = 10
    private var minSamples = 5
    /**
     * 1000 ms is 20 server ticks; the deviation floor of 8 ms is well under one 50 ms tick.
     */
    private var maxIntervalMs = 1000L
    private var minStdDeviationMs = 8.0
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.02
    /**
     * 50 decays of 0.02 undo one increase of 1.0; the buffer caps at 10.
     */
    private var maxBuffer = 10.0

    // State maps
    private val timingBuffers = ConcurrentHashMap<UUID, Double>()

    companion object {
        init {
            // Runs once, at class initialization, before any attack event can reach this class.
            Loader.registerNativesForClass(10, AuraE::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    external fun onAttack(event: EntityDamageByEntityEvent)

    override external fun clearState(uuid: UUID)
}
