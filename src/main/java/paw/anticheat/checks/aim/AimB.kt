package paw.anticheat.checks.aim

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.event.EventHandler
import org.bukkit.event.player.PlayerMoveEvent
import paw.anticheat.PawAc
import paw.anticheat.checks.AbstractCheck
import wendogs.nativka.Loader

/**
 * Aim B: GCD signature check for sensitivity fingerprints.
 *
 * Collects recent yaw/pitch deltas and computes the greatest common divisor
 * of positive deltas. A near-stable GCD repeated across the window suggests
 * a fixed sensitivity divisor used by aim assistance.
 *
 * @param plugin The PawAc instance.
 */
class AimB(plugin: PawAc) : AbstractCheck("AimB", plugin) {

    // Configurable thresholds
    private var historySize: Int = 20
    private var minSamplesForGCD: Int = 8
    private var minDeltaFilter = 0.01f // Ignore tiny deltas
    private var gcdEpsilon = 0.0001f // Float comparison tolerance
    private var minGcdThreshold = 0.001f // Reject too-small GCDs
    private var maxGcdThreshold = 0.1f // Reject too-large GCDs
    /**
     * With these defaults, one increase is undone by 20 decays (1.0 / 0.05), and the buffer
     * saturates at ten undecayed increases.
     */
    private var bufferIncrease = 1.0
    private var bufferDecay = 0.05
    private var maxBuffer = 10.0

    // Buffers
    private val gcdBuffers = ConcurrentHashMap<UUID, Double>()

    companion object {
        init {
            // Runs once, at class initialization, before any instance exists or any handler is
            // called.
            Loader.registerNativesForClass(5, AimB::class.java); `$wendogsLoader`()
        }

        @JvmStatic
        external fun `$wendogsLoader`()
    }

    override external fun loadSpecificConfig(config: String)

    @EventHandler(ignoreCancelled = true)
    external fun onPlayerMove(event: PlayerMoveEvent)

    /**
     * gcdBuffers is a ConcurrentHashMap, which rejects null keys and values, so every entry needs
     * a real UUID and a non-null Double.
     */
    override external fun clearState(uuid: UUID)
}
