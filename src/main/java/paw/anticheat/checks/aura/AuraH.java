package paw.anticheat.checks.aura;

import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import paw.anticheat.PawAc;
import paw.anticheat.checks.AbstractCheck;

import wendogs.nativka.Loader;

public class AuraH extends AbstractCheck {
    /**
     * Per-player rolling history of aim samples, with one deque per quantity and axis.
     */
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
    /**
     * Both maps are keyed by player UUID, so one player's state and buffer never mix with
     * another's.
     */
    private final ConcurrentHashMap<UUID, SmoothAimState> aimStates = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Double> smoothBuffers = new ConcurrentHashMap<>();

    public AuraH(PawAc plugin) {
        super("AuraH", plugin);
    }

    @Override
    public native void loadSpecificConfig(String basePath);

    /**
     * With ignoreCancelled, attacks cancelled by an earlier listener are skipped and leave the
     * history untouched.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public native void onAttack(EntityDamageByEntityEvent event);

    @Override
    public native void clearState(UUID playerUUID);

    // Native body of the aimStates.computeIfAbsent factory used in onAttack
    private static native SmoothAimState _lambda$onAttack$0(UUID uuid);

    static {
        // Register natives for this class
        Loader.registerNativesForClass(1, AuraH.class);

        // Runs after registration so that this native is bound before it is invoked.
        $wendogsLoader();
    }

    public static native void $wendogsLoader();

}
