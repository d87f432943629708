/*
 * Measures the time between changes of attack target for each attacking player, using the last
 * target and last switch time kept on PlayerData. Switches faster than minTimeBetweenSwitchMs grow
 * a per-player buffer in switchBuffers, slower switches drain it, and flag is called at the cap.
 */
package paw.anticheat.checks.aura

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.EntityDamageByEntityEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck

/**
 * Aura C Check: Attack switching with impossible speed.
 */
class AuraC(plugin: PawAc) : AbstractCheck("AuraC", plugin) {

    private var minTimeBetweenSwitchMs = 100L
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.1
    private var maxBuffer = 5.0

    private val switchBuffers = ConcurrentHashMap<UUID, Double>() // Buffers

    override fun loadSpecificConfig(checkName: String) {
        minTimeBetweenSwitchMs = configManager.getCheckInt(checkName, "min-time-between-switch-ms", minTimeBetweenSwitchMs.toInt()).toLong()
        bufferIncrease = configManager.getCheckDouble(checkName, "buffer-increase", bufferIncrease)
        bufferDecay = configManager.getCheckDouble(checkName, "buffer-decay", bufferDecay)
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onAttack(event: EntityDamageByEntityEvent) {
        val player = event.damager as? Player ?: return
        val data = plugin.playerDataManager[player.uniqueId] ?: return
        val targetId = event.entity.uniqueId
        // Repeated hits on the same entity skip the timing and leave both the buffer and the
        // switch time unchanged. Any entity counts as a target, not only players.
        if (targetId != data.lastAttackedEntityId) {
            val now = System.currentTimeMillis()
            val sinceSwitch = now - data.lastTargetSwitchTime
            if (sinceSwitch < minTimeBetweenSwitchMs) {
                // With the defaults, a switch 80 ms after the previous one adds 1, and five such
                // switches from zero reach the cap of 5.
                val buffer = switchBuffers.merge(player.uniqueId, bufferIncrease) { old, inc -> min(maxBuffer, old + inc) }!!
                if (buffer >= maxBuffer) flag(player, "switch in ${sinceSwitch}ms")
                else verbose(player, "switch in %dms, buffer %.2f", sinceSwitch, buffer)
            } else {
                switchBuffers.merge(player.uniqueId, 0.0) { old, _ -> max(0.0, old - bufferDecay) }
            }
            // The switch time moves only when the target changes, while the target below is
            // updated on every hit.
            data.lastTargetSwitchTime = now
        }
        data.lastAttackedEntityId = targetId
    }

    override fun clearState(uuid: UUID) {
        switchBuffers.remove(uuid)
    }
}
