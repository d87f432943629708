/*
 * Flags attacks that follow a sudden, recent rotation and still land almost exactly on the target.
 * Each time a player damages an entity, the handler reads the newest yaw and pitch steps and the
 * last move time from the player's PlayerData. If that rotation is recent enough and large on
 * either axis, it measures the final aim error and flags when the error is small.
 */
package paw.anticheat.checks.aura;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import paw.anticheat.PawAc;
import paw.anticheat.checks.AbstractCheck;
import paw.anticheat.data.PlayerData;
import paw.anticheat.utils.MathUtils;

/**
 * Check that detects snap aim in attacks.
 */
public class AuraA extends AbstractCheck {

    // Configuration
    private float snapThresholdDegreesYaw = 20.0F;
    private float snapThresholdDegreesPitch = 15.0F;
    private double maxFinalAngleError = 1.5;
    private long maxTimeSinceRotationMs = 100L;

    public AuraA(PawAc plugin) {
        super("AuraA", plugin);
    }

    @Override
    public void loadSpecificConfig(String checkName) {
        snapThresholdDegreesYaw = (float) configManager.getCheckDouble(checkName, "snap-threshold-degrees-yaw", snapThresholdDegreesYaw);
        snapThresholdDegreesPitch = (float) configManager.getCheckDouble(checkName, "snap-threshold-degrees-pitch", snapThresholdDegreesPitch);
        maxFinalAngleError = configManager.getCheckDouble(checkName, "max-final-angle-error", maxFinalAngleError);
        // The stored long default is narrowed to int for the lookup and widened back, so the
        // configured value must fit in an int.
        maxTimeSinceRotationMs = configManager.getCheckInt(checkName, "max-time-since-rotation-ms", (int) maxTimeSinceRotationMs);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player.getUniqueId());
        // An empty yaw history returns here, which keeps the peekLast call below from unboxing a
        // null.
        if (data == null || data.getYawDeltas().isEmpty()) return;

        long sinceRotation = System.currentTimeMillis() - data.getLastMovePacketTime();
        float yawDelta = data.getYawDeltas().peekLast();
        float pitchDelta = data.getPitchDeltas().peekLast();
        // The attack is skipped only when both axes stay under their thresholds, so a snap on one
        // axis is enough; with defaults 20/15, a yaw step of 25 and a pitch step of 3 go on to the
        // error test.
        if (sinceRotation > maxTimeSinceRotationMs
                || (yawDelta < snapThresholdDegreesYaw && pitchDelta < snapThresholdDegreesPitch)) return;

        float[] errors = MathUtils.getAimErrors(player.getEyeLocation(), event.getEntity().getLocation());
        // The two per-axis errors combine as a Euclidean distance: errors of 1.2 and 0.9 give
        // sqrt(1.44 + 0.81) = 1.5, which still flags at the default limit because the test is <=.
        double error = Math.sqrt(errors[0] * errors[0] + errors[1] * errors[1]);
        if (error <= maxFinalAngleError) {
            flag(player, String.format("snap %.1f/%.1f in %dms, error %.2f", yawDelta, pitchDelta, sinceRotation, error));
        }
    }

    @Override
    protected void flag(Player player, String specificDetails) {
        super.flag(player, specificDetails);
    }

    @Override
    protected void flag(Player player) {
        super.flag(player);
    }

}
