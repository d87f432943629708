package paw.anticheat.checks.aim

import org.bukkit.event.EventHandler
import org.bukkit.event.player.PlayerMoveEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import paw.anticheat.utils.MathUtils

/**
 * Aim A: Basic Statistical Analysis check
 * DETECTS: Checks for abnormally low standard deviation (STDEV) of rotation
 * deltas (dYaw, dPitch) over a recent history of movements, indicating
 * non-human precision associated with aim assistance.
 * METHOD: Calculates the STDEVs. If both STDEVs are below configured minimums,
 * a violation is triggered.
 */
class AimA(plugin: PawAc) : AbstractCheck("AimA", plugin) {

    /**
     * Per the class doc, a violation needs both yaw and pitch deviation below their minimums, not
     * just one.
     */
    private var minStdDevYaw: Double = 0.05
    private var minStdDevPitch: Double = 0.05
    private var minDelta: Double = 0.001
    private var historySize: Int = 15

    override fun loadSpecificConfig(checkName: String) {
        minStdDevYaw = configManager.getCheckDouble(checkName, "min-std-dev-yaw", minStdDevYaw)
        minStdDevPitch = configManager.getCheckDouble(checkName, "min-std-dev-pitch", minStdDevPitch)
        minDelta = configManager.getCheckDouble(checkName, "min-delta", minDelta)
        historySize = configManager.getCheckInt(checkName, "history-size", historySize)
    }

    @EventHandler(ignoreCancelled = true)
    fun onPlayerMove(event: PlayerMoveEvent) {
        val data = plugin.playerDataManager[event.player.uniqueId] ?: return
        val yaws = data.yawDeltas.toList().takeLast(historySize).filter { it > minDelta }
        val pitches = data.pitchDeltas.toList().takeLast(historySize).filter { it > minDelta }
        if (yaws.size < historySize || pitches.size < historySize) return

        val yawDeviation = MathUtils.standardDeviation(yaws)
        val pitchDeviation = MathUtils.standardDeviation(pitches)
        if (yawDeviation < minStdDevYaw && pitchDeviation < minStdDevPitch) {
            flag(event.player, "std dev yaw %.4f, pitch %.4f".format(yawDeviation, pitchDeviation))
        }
    }
}
