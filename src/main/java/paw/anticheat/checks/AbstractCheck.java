/*
 * Base for checks that take their settings from ConfigManager on every flag instead of caching
 * them. A subclass listens for events and calls flag, which raises the player's violation level
 * for this check, notifies staff, and punishes and resets the level once max-vl is reached. Each
 * instance owns its own notifier and punisher. onEnable registers the check as a listener only
 * when it is enabled, and onDisable unregisters its handlers.
 */
package paw.anticheat.checks;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

import paw.anticheat.PawAc;
import paw.anticheat.cfg.ConfigManager;
import paw.anticheat.checks.check.CheckInfo;
import paw.anticheat.checks.punish.Punisher;
import paw.anticheat.data.PlayerData;

public abstract class AbstractCheck implements Listener {

    protected final CheckInfo checkInfo;
    protected final PawAc plugin;
    protected final ConfigManager configManager;
    protected final CheckNotifier notifier;
    protected final Punisher punisher;

    public AbstractCheck(String checkName, PawAc plugin) {
        // A blank or null name, or a null plugin, fails before any helper is created.
        if (checkName == null || checkName.trim().isEmpty()) throw new IllegalArgumentException("pidor");
        if (plugin == null) throw new IllegalArgumentException("zalupa");
        this.checkInfo = new CheckInfo(checkName, plugin);
        this.plugin = plugin;
        // The plugin's ConfigManager must already exist; if it were null here, every later flag
        // would throw.
        this.configManager = plugin.getConfigManager();
        this.notifier = new CheckNotifier(plugin, configManager);
        this.punisher = new Punisher(plugin, configManager);
    }

    public abstract void loadSpecificConfig(String checkName);

    protected void flag(Player player, String detail) {
        PlayerData data = plugin.getPlayerDataManager().get(player.getUniqueId());
        // Players without a PlayerData entry and holders of pawac.bypass are dropped before any
        // counting.
        if (data == null || player.hasPermission("pawac.bypass")) return;

        // Checked again on each flag, because a check that is still registered after being
        // disabled in the config must stay silent.
        if (!configManager.isCheckEnabled(checkInfo.getName())) {
            return;
        }

        // incrementVL returns the new level. With max-vl 20, the 20th flag returns 20 and leads to
        // punishment.
        int currentVL = data.incrementVL(checkInfo.getName(), 1);
        int maxVLSetting = configManager.getCheckMaxVL(checkInfo.getName());

        // Each call filters on its own terms: debug and verbose depend on the flagged player's
        // data modes, and the alert goes to every online holder of pawac.admin.
        notifier.sendDebugMessage(checkInfo, player, data, currentVL, maxVLSetting, detail);
        notifier.sendVerboseMessage(checkInfo, player, data, detail);
        notifier.sendFlagAlert(checkInfo, player, currentVL, maxVLSetting, detail);

        // A max-vl of zero or below turns punishment off, so the level keeps growing. Example:
        // with max-vl 5, levels 1 to 4 only notify, and level 5 punishes and then resets the
        // level.
        if (maxVLSetting > 0 && currentVL >= maxVLSetting) {
            punisher.executePunishment(checkInfo, player, currentVL, maxVLSetting);
            data.resetVL(checkInfo.getName());
        }
    }
    protected void flag(Player player) {
        flag(player, "");
    }

    protected void debug(Player player, String messageFormat, Object... args) {
        PlayerData data = plugin.getPlayerDataManager().get(player.getUniqueId());
        if (data == null || !data.isDebugging()) return;

        // String.format runs only when arguments are given, so a message with a literal % and no
        // arguments is sent unchanged.
        String message = (args != null && args.length > 0) ? String.format(messageFormat, args) : messageFormat;
        String prefixedMessage = "§e[Dbg " + checkInfo.getName() + "] §7" + message;

        // Goes to every online holder of pawac.admin, not only to the admins in PawAc's
        // notification set.
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("pawac.admin")) {
                admin.sendMessage(prefixedMessage);
            }
        }
    }

    protected void verbose(Player player, String messageFormat, Object... args) {
        PlayerData data = plugin.getPlayerDataManager().get(player.getUniqueId());
        if (data == null || !data.isVerbose()) return;

        String message = (args != null && args.length > 0) ? String.format(messageFormat, args) : messageFormat;
        String prefixedMessage = "§7[Vrb " + checkInfo.getName() + "] §f" + message;


        for(Player admin : Bukkit.getOnlinePlayers()){
            // Uses pawac.verbose, while debug uses pawac.admin.
            if(admin.hasPermission("pawac.verbose")){
                admin.sendMessage(prefixedMessage);
            }
        }
    }
    public void onEnable() {
        // The enabled flag is read once here, so a config change takes effect only after onDisable
        // and then onEnable.
        if (configManager.isCheckEnabled(checkInfo.getName())) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
        }
    }

    public void onDisable() {
        HandlerList.unregisterAll(this);
    }

    /**
     * Does nothing here; a subclass that keeps per-player state can override it to drop that
     * player's entry.
     */
    public void clearState(UUID uuid) {
    }

    public CheckInfo getCheckInfo() { return checkInfo; }
    public PawAc getPlugin() { return plugin; }
    public ConfigManager getConfigManager() { return configManager; }
}
