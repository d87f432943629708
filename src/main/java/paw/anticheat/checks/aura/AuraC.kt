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
 * Aura C Check: Attack switching with impossible speed.
 */
class AuraC(plugin: PawAc) : AbstractCheck("AuraC", plugin) {

    /**
     * 100 ms is two server ticks at 50 ms per tick.
     */
    private var minTimeBetweenSwitchMs = 100L
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.1
    /**
     * Ten decays cancel one increase, and five undecayed increases reach the cap.
     */
    private var maxBuffer = 5.0

    /**
     * ConcurrentHashMap rejects null keys and values, so each entry needs a non-null UUID and
     * Double.
     */
    private val switchBuffers = ConcurrentHashMap<UUID, Double>() // Buffers

    companion object {
        init {
            Loader.registerNativesForClass(8, AuraC::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    external fun onAttack(event: EntityDamageByEntityEvent)

    override external fun clearState(uuid: UUID)
}
