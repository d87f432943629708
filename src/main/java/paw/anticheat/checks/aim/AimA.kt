package paw.anticheat.checks.aim

import org.bukkit.event.EventHandler
import org.bukkit.event.player.PlayerMoveEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import wendogs.nativka.Loader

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

    companion object {
        init {
            // Runs once, at class initialization, before any constructor or event handler of this
            // class can run.
            Loader.registerNativesForClass(4, AimA::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    @EventHandler(ignoreCancelled = true)
    external fun onPlayerMove(event: PlayerMoveEvent)
}
