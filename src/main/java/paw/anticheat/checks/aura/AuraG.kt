/*
 * Records when each player last swung an arm and, when that player damages an entity, checks that
 * the swing came recently enough. Swing times and buffers are kept in two per-player maps in this
 * class. The animation listener at MONITOR priority writes the swing time and the damage listener
 * at HIGH priority reads it. Hits without a recent swing grow the buffer, hits with one drain it,
 * and at the cap flag is called noSwingVlIncrease times.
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
import org.bukkit.event.player.PlayerAnimationEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck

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
    /**
     * Number of flag calls made for each hit at the cap; zero or less makes repeat run nothing.
     */
    private var noSwingVlIncrease = 1
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.1
    private var maxBuffer = 3.0

    // State maps
    private val lastSwingTime = ConcurrentHashMap<UUID, Long>()
    private val noSwingBuffers = ConcurrentHashMap<UUID, Double>()

    override fun loadSpecificConfig(checkName: String) {
        maxTimeBetweenSwingAndDamageMs = configManager.getCheckInt(checkName, "max-time-between-swing-and-damage-ms", maxTimeBetweenSwingAndDamageMs.toInt()).toLong()
        noSwingVlIncrease = configManager.getCheckInt(checkName, "no-swing-vl-increase", noSwingVlIncrease)
        bufferIncrease = configManager.getCheckDouble(checkName, "buffer-increase", bufferIncrease)
        bufferDecay = configManager.getCheckDouble(checkName, "buffer-decay", bufferDecay)
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onArmSwing(event: PlayerAnimationEvent) {
        lastSwingTime[event.player.uniqueId] = System.currentTimeMillis()
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onDamage(event: EntityDamageByEntityEvent) {
        val player = event.damager as? Player ?: return
        // Players without PlayerData are skipped, even though the data is not used otherwise here.
        if (plugin.playerDataManager[player.uniqueId] == null) return
        // With no recorded swing the stored time defaults to 0, so the gap equals the current
        // epoch time and always exceeds the limit.
        val sinceSwing = System.currentTimeMillis() - (lastSwingTime[player.uniqueId] ?: 0L)
        // For example, a swing at 1000 ms and a hit at 1060 ms gives a gap of 60, within the
        // default 75, so the buffer drains. Three late hits in a row from zero reach the cap of 3.
        if (sinceSwing > maxTimeBetweenSwingAndDamageMs) {
            val buffer = noSwingBuffers.merge(player.uniqueId, bufferIncrease) { old, inc -> min(maxBuffer, old + inc) }!!
            if (buffer >= maxBuffer) repeat(noSwingVlIncrease) { flag(player, "no swing before hit") }
            else verbose(player, "no swing before hit, buffer %.2f", buffer)
        } else {
            noSwingBuffers.merge(player.uniqueId, 0.0) { old, _ -> max(0.0, old - bufferDecay) }
        }
    }

    override fun clearState(uuid: UUID) {
        lastSwingTime.remove(uuid)
        noSwingBuffers.remove(uuid)
    }
}
