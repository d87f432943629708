/*
 * Second check base, which copies enabled, max-vl and the punishment command into fields in
 * loadConfig rather than asking ConfigManager on each flag. loadConfig must run before onEnable,
 * because onEnable registers the listener from the cached enabled flag. loadCheckConfig runs after
 * the shared fields are set. When flag reaches the maximum, it fills in the command template and
 * schedules it to run as the console.
 */
package paw.anticheat.checks;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

import paw.anticheat.PawAc;
import paw.anticheat.cfg.ConfigManager;
import paw.anticheat.checks.check.CheckInfo;
import paw.anticheat.data.PlayerData;

/**
 * Alternate check base for checks that keep their own name, settings and punishment command.
 */
public abstract class Check implements Listener {
    protected final String name;
    protected final PawAc plugin;
    /**
     * These defaults hold until loadConfig runs, and each loadConfig overwrites all three.
     */
    protected boolean enabled = true;
    protected int maxVL = 20;
    /**
     * loadConfig replaces this with the punish.yml command for this check's name.
     */
    protected String punishmentCommand = "kick %player% [PawAc] Violation (%check%)";
    private final CheckInfo checkInfo;
    private final CheckNotifier notifier;

    public Check(String name, PawAc plugin) {
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException(" ");
        if (plugin == null) throw new IllegalArgumentException(" ");
        this.name = name;
        this.plugin = plugin;
        this.checkInfo = new CheckInfo(name, plugin);
        // There is no Punisher here; the punishment command is built and dispatched by flag
        // itself.
        this.notifier = new CheckNotifier(plugin, plugin.getConfigManager());
    }

    public abstract void loadCheckConfig();

    public void loadConfig() {
        ConfigManager configManager = plugin.getConfigManager();
        // Cached, so edits to config.yml apply only after loadConfig and a fresh onEnable.
        enabled = configManager.isCheckEnabled(name);
        maxVL = configManager.getCheckMaxVL(name);
        punishmentCommand = configManager.getPunishmentCommand(name);
        loadCheckConfig();
    }

    protected void flag(Player player, PlayerData data, String detail) {
        // A disabled check ignores flags even while it is still registered as a listener.
        if (!enabled || data == null || player.hasPermission("pawac.bypass")) return;

        int currentVL = data.incrementVL(name, 1);
        // Only debug and verbose messages go out here; unlike AbstractCheck.flag, no staff alert
        // is sent.
        sendDebugMessage(player, data, currentVL, detail);
        sendVerboseMessage(player, data, detail);

        if (maxVL > 0 && currentVL >= maxVL) {
            // Example: with the default template, maxVL 3 and check Fly, the third flag schedules
            // kick <player name> [PawAc] Violation (Fly).
            String cmd = punishmentCommand
                    .replace("%player%", player.getName())
                    .replace("%check%", name)
                    .replace("%vl%", String.valueOf(currentVL))
                    .replace("%max_vl%", String.valueOf(maxVL));
            // The console runs the command on the main thread, at the scheduler's next tick.
            plugin.getServer().getScheduler().runTask(plugin, () -> dispatchConsoleCommand(cmd));
            // The reset happens at once, before the scheduled command runs on a later tick.
            data.resetVL(name);
        }
    }

    protected void flag(Player player, PlayerData data) {
        flag(player, data, "");
    }

    private void sendDebugMessage(Player player, PlayerData data, int currentVL, String detail) {
        notifier.sendDebugMessage(checkInfo, player, data, currentVL, maxVL, detail);
    }

    private void sendVerboseMessage(Player player, PlayerData data, String detail) {
        notifier.sendVerboseMessage(checkInfo, player, data, detail);
    }

    public void onEnable() {
        if (enabled) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
        }
    }

    public void onDisable() {
        HandlerList.unregisterAll(this);
    }

    public String getName() { return name; }

    public boolean isEnabled() { return enabled; }

    public int getMaxVL() { return maxVL; }

    public PawAc getPlugin() { return plugin; }

    public String getPunishmentCommand() { return punishmentCommand; }

    private static void dispatchConsoleCommand(String cmd) {
        // Only ever called from the task scheduled in flag, so the dispatch happens on the main
        // thread.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
    }

    
}
