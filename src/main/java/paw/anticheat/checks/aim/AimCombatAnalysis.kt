/*
 * Runs only when a player damages another player, and judges the recent yaw and pitch deltas
 * stored in the attacker's data with six independent tests, each adding a name to a signal list.
 * Tests use either the raw window or only the deltas above minDeltaFilter. When enough tests fire
 * on one attack, a per-player buffer grows by a weight per signal; otherwise it drains. flag is
 * called once the buffer reaches maxBuffer, verbose before that, and clearState forgets the
 * player.
 */
package paw.anticheat.checks.aim

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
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
    /**
     * Analysis needs at least this many yaw deltas above minDeltaFilter; the filtered pitch deltas
     * have no minimum of their own.
     */
    private var minSamplesForAnalysis = 10
    private var minDeltaFilter = 0.001f

    // Consistency
    private var consistencyMaxStdDevYaw = 0.1f
    private var consistencyMaxStdDevPitch = 0.1f
    private var consistencyMinKurtosis = -1.0f
    private var consistencyMaxKurtosis = 3.5f

    // GCD
    private var gcdMinSamples = 6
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
    private var bufferFlagWeight = 0.25 // VL increase per trigger
    private var maxBuffer = 8.0
    private var bufferDecayPerAttack = 0.5

    // State
    private val violationBuffers = ConcurrentHashMap<UUID, Double>()

    override fun loadSpecificConfig(checkName: String) {
        historySize = configManager.getCheckInt(checkName, "history-size", historySize)
        minSamplesForAnalysis = configManager.getCheckInt(checkName, "min-samples-for-analysis", minSamplesForAnalysis)
        minDeltaFilter = configManager.getCheckDouble(checkName, "min-delta-filter", minDeltaFilter.toDouble()).toFloat()
        consistencyMaxStdDevYaw = configManager.getCheckDouble(checkName, "consistency-max-std-dev-yaw", consistencyMaxStdDevYaw.toDouble()).toFloat()
        consistencyMaxStdDevPitch = configManager.getCheckDouble(checkName, "consistency-max-std-dev-pitch", consistencyMaxStdDevPitch.toDouble()).toFloat()
        consistencyMinKurtosis = configManager.getCheckDouble(checkName, "consistency-min-kurtosis", consistencyMinKurtosis.toDouble()).toFloat()
        consistencyMaxKurtosis = configManager.getCheckDouble(checkName, "consistency-max-kurtosis", consistencyMaxKurtosis.toDouble()).toFloat()
        gcdMinSamples = configManager.getCheckInt(checkName, "gcd-min-samples", gcdMinSamples)
        gcdEpsilon = configManager.getCheckDouble(checkName, "gcd-epsilon", gcdEpsilon.toDouble()).toFloat()
        gcdMinThreshold = configManager.getCheckDouble(checkName, "gcd-min-threshold", gcdMinThreshold.toDouble()).toFloat()
        gcdMaxThreshold = configManager.getCheckDouble(checkName, "gcd-max-threshold", gcdMaxThreshold.toDouble()).toFloat()
        dynamicsMaxSpeedYaw = configManager.getCheckDouble(checkName, "dynamics-max-speed-yaw", dynamicsMaxSpeedYaw.toDouble()).toFloat()
        dynamicsMaxSpeedPitch = configManager.getCheckDouble(checkName, "dynamics-max-speed-pitch", dynamicsMaxSpeedPitch.toDouble()).toFloat()
        dynamicsMaxAccelYaw = configManager.getCheckDouble(checkName, "dynamics-max-accel-yaw", dynamicsMaxAccelYaw.toDouble()).toFloat()
        dynamicsMaxAccelPitch = configManager.getCheckDouble(checkName, "dynamics-max-accel-pitch", dynamicsMaxAccelPitch.toDouble()).toFloat()
        lockingLockThreshold = configManager.getCheckDouble(checkName, "locking-lock-threshold", lockingLockThreshold.toDouble()).toFloat()
        lockingMaxLockPercentage = configManager.getCheckDouble(checkName, "locking-max-lock-percentage", lockingMaxLockPercentage)
        entropyMinYaw = configManager.getCheckDouble(checkName, "entropy-min-yaw", entropyMinYaw)
        entropyMinPitch = configManager.getCheckDouble(checkName, "entropy-min-pitch", entropyMinPitch)
        correlationMaxAbs = configManager.getCheckDouble(checkName, "correlation-max-abs", correlationMaxAbs)
        bufferIncreaseThreshold = configManager.getCheckInt(checkName, "buffer-increase-threshold", bufferIncreaseThreshold)
        bufferFlagWeight = configManager.getCheckDouble(checkName, "buffer-flag-weight", bufferFlagWeight)
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer)
        bufferDecayPerAttack = configManager.getCheckDouble(checkName, "buffer-decay-per-attack", bufferDecayPerAttack)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onPlayerAttackPlayer(event: EntityDamageByEntityEvent) {
        // Only player-on-player hits count: the attacker is the damager and the victim must also
        // be a player.
        val player = event.damager as? Player ?: return
        if (event.entity !is Player) return
        val data = plugin.playerDataManager[player.uniqueId] ?: return
        // The raw windows feed the dynamics, locking and correlation tests, while the filtered
        // lists below feed the consistency, GCD and entropy tests.
        val yaws = data.yawDeltas.toList().takeLast(historySize)
        val pitches = data.pitchDeltas.toList().takeLast(historySize)
        val movingYaws = yaws.filter { it > minDeltaFilter }
        val movingPitches = pitches.filter { it > minDeltaFilter }
        // Returning here leaves the buffer untouched, neither growing nor decaying.
        if (movingYaws.size < minSamplesForAnalysis) return

        val signals = mutableListOf<String>()
        val kurtosis = MathUtils.excessKurtosis(movingYaws)
        // Consistency fires when both filtered standard deviations are below their caps, or when
        // the yaw excess kurtosis falls outside its allowed range; kurtosis is only compared when
        // it is a number.
        if ((MathUtils.standardDeviation(movingYaws) < consistencyMaxStdDevYaw
                    && MathUtils.standardDeviation(movingPitches) < consistencyMaxStdDevPitch)
            || (!kurtosis.isNaN() && (kurtosis < consistencyMinKurtosis || kurtosis > consistencyMaxKurtosis))
        ) signals += "consistency"
        val moving = movingYaws + movingPitches
        val gcd = MathUtils.gcd(moving, gcdEpsilon.toDouble())
        // The GCD test also needs gcdMinSamples combined deltas. Because movingYaws alone already
        // holds at least minSamplesForAnalysis entries, this size condition always holds with the
        // defaults of 10 and 6.
        if (moving.size >= gcdMinSamples && gcd >= gcdMinThreshold && gcd <= gcdMaxThreshold) signals += "gcd"
        // Dynamics fires when any single raw delta exceeds its speed cap, or when two neighbouring
        // deltas differ by more than the acceleration cap; for example, yaw deltas of 5 then 30
        // differ by 25, above the default 22.
        if (yaws.any { it > dynamicsMaxSpeedYaw } || pitches.any { it > dynamicsMaxSpeedPitch }
            || yaws.zipWithNext().any { (a, b) -> abs(b - a) > dynamicsMaxAccelYaw }
            || pitches.zipWithNext().any { (a, b) -> abs(b - a) > dynamicsMaxAccelPitch }
        ) signals += "dynamics"
        // The share of raw yaw deltas under the lock threshold is compared strictly: with 20
        // samples, 11 gives 0.55 and does not fire, while 12 gives 0.6 and does. yaws is never
        // empty here because it contains every entry of movingYaws.
        if (yaws.count { it < lockingLockThreshold }.toDouble() / yaws.size > lockingMaxLockPercentage) signals += "locking"
        if (MathUtils.entropy(movingYaws, 0.1) < entropyMinYaw || MathUtils.entropy(movingPitches, 0.1) < entropyMinPitch) {
            signals += "entropy"
        }
        // Correlation uses the raw windows and its absolute value, so a strong negative
        // correlation fires as well as a positive one.
        if (abs(MathUtils.correlation(yaws, pitches)) > correlationMaxAbs) signals += "correlation"

        // With the defaults at least two signals are needed; fewer, including none, decays the
        // buffer instead.
        if (signals.size >= bufferIncreaseThreshold) {
            // Each qualifying attack adds bufferFlagWeight per signal, so with the defaults two
            // signals add 0.5 and all six add 1.5. Sixteen two-signal attacks from zero therefore
            // reach the cap of 8. The first entry is stored by merge without the cap, and later
            // sums are capped.
            val buffer = violationBuffers.merge(player.uniqueId, bufferFlagWeight * signals.size) { old, inc ->
                min(maxBuffer, old + inc)
            }!!
            if (buffer >= maxBuffer) flag(player, signals.joinToString(", "))
            else verbose(player, "%s, buffer %.2f", signals.joinToString(", "), buffer)
        } else {
            // With the defaults, one quiet attack cancels the increase from one two-signal attack.
            decreaseBuffer(player.uniqueId, bufferDecayPerAttack)
        }
    }

    /**
     * Subtracts amount from the player's buffer with a floor of zero, and creates a zero entry for
     * a player who has none.
     */
    private fun decreaseBuffer(uuid: UUID, amount: Double) {
        violationBuffers.merge(uuid, 0.0) { old, _ -> max(0.0, old - amount) }
    }

    /**
     * Dropping the entry makes the player's next attacks start from an empty buffer.
     */
    override fun clearState(uuid: UUID) {
        violationBuffers.remove(uuid)
    }
}
