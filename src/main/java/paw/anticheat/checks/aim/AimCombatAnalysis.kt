package paw.anticheat.checks.aim

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.EntityDamageByEntityEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import wendogs.nativka.Loader

/**
 * Aim Analysis Check (Combat Only): Detects aim assistance by analyzing
 * statistical properties of mouse movements *only when attacking*.
 *
 * CHECKS:
 * 1. Consistency: Unusually low standard deviation of yaw/pitch deltas.
 * 2. Pattern Repetition: GCD (Greatest Common Divisor) analysis for
 * repeating mouse input values.
 * 3. Unnatural Dynamics: Abnormally high camera speed or acceleration.
 * 4. Snap Locking: Detects a high percentage of very small movement
 * deltas.
 * 5. Entropy: Very low entropy (low variance in movement patterns).
 * 6. Yaw/Pitch Correlation: Strong correlation between the sizes of yaw and
 * pitch changes.
 *
 * @param plugin The PawAc instance.
 */
class AimCombatAnalysis(plugin: PawAc) : AbstractCheck("AimCombatAnalysis", plugin) {

    // --- Configuration ---
    private var historySize = 20
    private var minSamplesForAnalysis = 10
    private var minDeltaFilter = 0.001f

    // Consistency
    private var consistencyMaxStdDevYaw = 0.1f
    private var consistencyMaxStdDevPitch = 0.1f
    private var consistencyMinKurtosis = -1.0f
    private var consistencyMaxKurtosis = 3.5f

    // GCD
    private var gcdMinSamples = 6
    /**
     * The comparison tolerance is 16 times smaller than gcdMinThreshold (0.00005 vs 0.0008).
     */
    private var gcdEpsilon = 0.00005f
    private var gcdMinThreshold = 0.0008f
    private var gcdMaxThreshold = 0.08f

    // Dynamics
    private var dynamicsMaxSpeedYaw = 40f
    private var dynamicsMaxSpeedPitch = 30f
    private var dynamicsMaxAccelYaw = 22f
    private var dynamicsMaxAccelPitch = 18f

    // Snap Locking
    private var lockingLockThreshold = 0.008f
    private var lockingMaxLockPercentage = 0.55

    // Entropy
    private var entropyMinYaw = 1.8
    private var entropyMinPitch = 1.2

    // Yaw/Pitch Correlation
    private var correlationMaxAbs = 0.85

    // Buffer
    private var bufferIncreaseThreshold = 2 // Triggers needed to increase VL
    /**
     * From zero, 32 weighted increases (8.0 / 0.25) reach maxBuffer, and one per-attack decay of
     * 0.5 cancels two of them.
     */
    private var bufferFlagWeight = 0.25 // VL increase per trigger
    private var maxBuffer = 8.0
    private var bufferDecayPerAttack = 0.5

    // State
    private val violationBuffers = ConcurrentHashMap<UUID, Double>()

    companion object {
        init {
            // Runs once, at class initialization, before any listener method can be invoked.
            Loader.registerNativesForClass(6, AimCombatAnalysis::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    /**
     * HIGH runs after LOWEST, LOW and NORMAL listeners, and with ignoreCancelled an attack they
     * cancelled never reaches this handler.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    external fun onPlayerAttackPlayer(event: EntityDamageByEntityEvent)

    private external fun decreaseBuffer(uuid: UUID, amount: Double)

    override external fun clearState(uuid: UUID)
}
