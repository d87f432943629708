package paw.anticheat.checks.aura;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import paw.anticheat.PawAc;
import paw.anticheat.checks.AbstractCheck;

import wendogs.nativka.Loader;

/**
 * Check that detects snap aim in attacks. The check logic is implemented
 * natively.
 */
public class AuraA extends AbstractCheck {

    // Configuration
    private float snapThresholdDegreesYaw = 20.0F;
    /**
     * Angles are in degrees and the time limit is in milliseconds.
     */
    private float snapThresholdDegreesPitch = 15.0F;
    private double maxFinalAngleError = 1.5;
    private long maxTimeSinceRotationMs = 100L;

    public AuraA(PawAc plugin) {
        super("AuraA", plugin);
    }

    @Override
    public native void loadSpecificConfig(String basePath);

    /**
     * With ignoreCancelled, hits already cancelled by an earlier listener never reach this
     * handler.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public native void onEntityDamageByEntity(EntityDamageByEntityEvent event);

    @Override
    protected native void flag(Player player, String specificDetails);

    @Override
    protected native void flag(Player player);

    static {
        // Register natives for this class
        Loader.registerNativesForClass(0, AuraA.class);

        // Called only after natives for this class are registered above, so this native call can
        // resolve.
        $wendogsLoader();
    }

    public static native void $wendogsLoader();

}
