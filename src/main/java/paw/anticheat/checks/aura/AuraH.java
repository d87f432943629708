/*
 * Scores aim that stays unusually smooth and on target across several attacks. On each attack, it
 * records how much the rotation step changed between the two newest steps on each axis, along with
 * the aim error to the target. Each value goes into a rolling per-player window. Once enough
 * samples exist, it averages the windows. If all four means fall below their limits, a per-player
 * buffer grows toward a cap and flags when it reaches the cap; otherwise the buffer decays.
 * clearState drops both per-player maps.
 */
package paw.anticheat.checks.aura;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import paw.anticheat.PawAc;
import paw.anticheat.checks.AbstractCheck;
import paw.anticheat.data.PlayerData;
import paw.anticheat.utils.MathUtils;

public class AuraH extends AbstractCheck {
    private static class SmoothAimState {
        final Deque<Float> recentDeltaYawDiffs = new LinkedList<>();
        final Deque<Float> recentDeltaPitchDiffs = new LinkedList<>();
        final Deque<Float> recentAnglesToTargetYaw = new LinkedList<>();
        final Deque<Float> recentAnglesToTargetPitch = new LinkedList<>();
    }

    private int historySize = 10;
    private int minSamples = 5;
    private float maxDeltaDiffThreshold = 0.5F;
    private float maxAngleToTarget = 5.0F;

    private double bufferIncrease = 1.0;
    private double bufferDecay = 0.03;
    private double maxBuffer = 15.0;
    private final ConcurrentHashMap<UUID, SmoothAimState> aimStates = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Double> smoothBuffers = new ConcurrentHashMap<>();

    public AuraH(PawAc plugin) {
        super("AuraH", plugin);
    }

    @Override
    public void loadSpecificConfig(String checkName) {
        historySize = configManager.getCheckInt(checkName, "history-size", historySize);
        minSamples = configManager.getCheckInt(checkName, "min-samples", minSamples);
        maxDeltaDiffThreshold = (float) configManager.getCheckDouble(checkName, "max-delta-diff-threshold", maxDeltaDiffThreshold);
        maxAngleToTarget = (float) configManager.getCheckDouble(checkName, "max-angle-to-target", maxAngleToTarget);
        bufferIncrease = configManager.getCheckDouble(checkName, "buffer-increase", bufferIncrease);
        bufferDecay = configManager.getCheckDouble(checkName, "buffer-decay", bufferDecay);
        maxBuffer = configManager.getCheckDouble(checkName, "max-buffer", maxBuffer);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player.getUniqueId());
        // At least two yaw deltas are required because each iterator below is advanced twice.
        if (data == null || data.getYawDeltas().size() < 2) return;

        SmoothAimState state = aimStates.computeIfAbsent(player.getUniqueId(), uuid -> new SmoothAimState());
        // Descending iterators yield the newest step first, so each recorded difference is |newest
        // - previous|.
        Iterator<Float> yaws = data.getYawDeltas().descendingIterator();
        Iterator<Float> pitches = data.getPitchDeltas().descendingIterator();
        float[] errors = MathUtils.getAimErrors(player.getEyeLocation(), event.getEntity().getLocation());
        record(state.recentDeltaYawDiffs, Math.abs(yaws.next() - yaws.next()));
        record(state.recentDeltaPitchDiffs, Math.abs(pitches.next() - pitches.next()));
        record(state.recentAnglesToTargetYaw, errors[0]);
        record(state.recentAnglesToTargetPitch, errors[1]);
        // All four windows are appended together on every pass, so checking the size of one covers
        // them all.
        if (state.recentDeltaYawDiffs.size() < minSamples) return;

        double yawDiff = MathUtils.mean(state.recentDeltaYawDiffs);
        double pitchDiff = MathUtils.mean(state.recentDeltaPitchDiffs);
        double yawError = MathUtils.mean(state.recentAnglesToTargetYaw);
        double pitchError = MathUtils.mean(state.recentAnglesToTargetPitch);
        if (yawDiff < maxDeltaDiffThreshold && pitchDiff < maxDeltaDiffThreshold
                && yawError < maxAngleToTarget && pitchError < maxAngleToTarget) {
            // If no buffer exists yet, merge stores bufferIncrease; otherwise it adds the increase
            // and caps the sum at maxBuffer. With defaults 1.0 and 15.0, fifteen smooth attacks in
            // a row reach 15 and flag, and each later smooth attack flags again while the buffer
            // stays at the cap.
            double buffer = smoothBuffers.merge(player.getUniqueId(), bufferIncrease, (old, inc) -> Math.min(maxBuffer, old + inc));
            String detail = String.format("speed change %.2f/%.2f, error %.2f/%.2f", yawDiff, pitchDiff, yawError, pitchError);
            if (buffer >= maxBuffer) flag(player, detail);
            else verbose(player, "%s, buffer %.2f", detail, buffer);
        } else {
            // A missing buffer starts at 0.0; an existing one loses bufferDecay but never drops
            // below zero. At the default 0.03, about 33 non-smooth attacks undo one increase.
            smoothBuffers.merge(player.getUniqueId(), 0.0, (old, unused) -> Math.max(0.0, old - bufferDecay));
        }
    }

    /**
     * The oldest entries are dropped until the window holds at most historySize entries, so a
     * smaller size loaded on reload takes effect at the next record.
     */
    private void record(Deque<Float> history, float value) {
        history.addLast(value);
        while (history.size() > historySize) history.pollFirst();
    }

    @Override
    public void clearState(UUID playerUUID) {
        aimStates.remove(playerUUID);
        smoothBuffers.remove(playerUUID);
    }

}
