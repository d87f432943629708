package paw.anticheat.checks;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import paw.anticheat.PawAc;
import paw.anticheat.data.PlayerData;

import wendogs.nativka.Loader;

/**
 * Alternate check base whose behaviour lives in native methods. The Java side holds only name,
 * plugin and defaults.
 */
public abstract class Check implements Listener {
    protected final String name;
    protected final PawAc plugin;
    protected boolean enabled = true;
    /**
     * Defaults mirror ConfigManager's fallbacks for max-vl and the kick command.
     */
    protected int maxVL = 20;
    protected String punishmentCommand = "kick %player% [PawAc] Violation (%check%)";

    static {
        // Natives are bound in the static initializer, before any native method can be called.
        Loader.registerNativesForClass(2, Check.class);
        $wendogsLoader();
    }

    public Check(String name, PawAc plugin) {
        // Name and plugin are both required and checked up front.
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException(" ");
        if (plugin == null) throw new IllegalArgumentException(" ");
        this.name = name;
        this.plugin = plugin;
    }

    public abstract void loadCheckConfig();

    public native void loadConfig();

    protected native void flag(Player player, PlayerData data, String detail);

    protected native void flag(Player player, PlayerData data);

    private native void sendDebugMessage(Player player, PlayerData data, int currentVL, String detail);

    private native void sendVerboseMessage(Player player, PlayerData data, String detail);

    public native void onEnable();

    public native void onDisable();

    public native String getName();

    public native boolean isEnabled();

    public native int getMaxVL();

    public native PawAc getPlugin();

    public native String getPunishmentCommand();

    private static native void _lambda$flag$0(String cmd);

    public static native void $wendogsLoader();

    
}
