/*
 * Collects the time between a player's consecutive attacks in PlayerData.attackIntervals and tests
 * how spread out the recent intervals are. A gap longer than maxIntervalMs clears the history, so
 * only unbroken runs of attacks are measured. A spread below minStdDeviationMs grows a per-player
 * buffer, a larger one drains it, and flag is called at the cap.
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
import paw.anticheat.utils.MathUtils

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
    private var maxIntervalMs = 1000L
    private var minStdDeviationMs = 8.0
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.02
    private var maxBuffer = 10.0

    // State maps
    private val timingBuffers = ConcurrentHashMap<UUID, Double>()

    override fun loadSpecificConfig(checkName: String) {
        historySize = configManager.getCheckInt(checkName, "history-size", historySize)
        minSamples = configManager.getCheckInt(checkName, "min-samples", minSamples)
        maxIntervalMs = configManager.getCheckInt(checkName, "max-interval-ms", maxIntervalMs.toInt()).toLong()
        minStdDeviationMs = configManager.getCheckDouble(checkName, "min-std-deviation-ms", minStdDeviationMs)
        bufferIncrease = configManager.getCheckDouble(checkName, "buffer-increase", bufferIncrease)
        bufferDecay = configManager.getCheckDouble(checkName, "buffer-decay", bufferDecay)
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onAttack(event: EntityDamageByEntityEvent) {
        val player = event.damager as? Player ?: return
        val data = plugin.playerDataManager[player.uniqueId] ?: return
        // lastAttackTime is read from PlayerData and is not set in this class.
        val interval = System.currentTimeMillis() - data.lastAttackTime
        if (interval > maxIntervalMs) {
            // The long interval itself is not stored, so the next attack starts a new series.
            data.attackIntervals.clear()
            return
        }
        data.attackIntervals.addLast(interval)
        // Called after every append, with the interval key and historySize.
        data.cleanUpOldData("AURAINTERVAL", historySize)
        if (data.attackIntervals.size < minSamples) return

        val deviation = MathUtils.standardDeviation(data.attackIntervals)
        // For example, intervals of 500, 505, 498, 502 and 500 ms have a standard deviation under
        // 3 ms, well below the default 8, so the buffer grows by 1. Ten such attacks in a row from
        // zero reach the cap and flag.
        if (deviation < minStdDeviationMs) {
            val buffer = timingBuffers.merge(player.uniqueId, bufferIncrease) { old, inc -> min(maxBuffer, old + inc) }!!
            if (buffer >= maxBuffer) flag(player, "interval deviation %.1fms".format(deviation))
            else verbose(player, "interval deviation %.1fms, buffer %.2f", deviation, buffer)
        } else {
            // Otherwise the buffer drains by bufferDecay with a floor of zero, so with the
            // defaults fifty well-spread attacks undo one increase.
            timingBuffers.merge(player.uniqueId, 0.0) { old, _ -> max(0.0, old - bufferDecay) }
        }
    }

    override fun clearState(uuid: UUID) {
        timingBuffers.remove(uuid)
    }
}
