package paw.anticheat.checks.aura

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerAnimationEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import wendogs.nativka.Loader

/**
 * Aura G Check: Attacking without an arm swing.
 *
 * Verifies an arm swing animation occurs within a short window before a hit.
 *
 * @param plugin The PawAc instance.
 */
class AuraG(plugin: PawAc) : AbstractCheck("AuraG", plugin) {

    // Configurable threshold
    private var maxTimeBetweenSwingAndDamageMs = 75L
    private var noSwingVlIncrease = 1
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.1
    private var maxBuffer = 3.0

    // State maps
    private val lastSwingTime = ConcurrentHashMap<UUID, Long>()
    /**
     * ConcurrentHashMap rejects null keys and values; 1.0 increases against 0.1 decays reach the
     * 3.0 cap after three unmatched hits.
     */
    private val noSwingBuffers = ConcurrentHashMap<UUID, Double>()

    companion object {
        init {
            Loader.registerNativesForClass(12, AuraG::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    /**
     * MONITOR runs last, once cancellation is settled; with ignoreCancelled, a swing cancelled by
     * another listener never counts.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    external fun onArmSwing(event: PlayerAnimationEvent)

    /**
     * Priority only orders listeners of the same event, so it does not make this run after
     * onArmSwing.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    external fun onDamage(event: EntityDamageByEntityEvent)

    override external fun clearState(uuid: UUID)
}
