/*
 * Entry point that holds the state shared by the checks: the configuration manager, the check
 * manager, per-player data keyed by UUID and the set of admins who turned notifications on. The
 * server calls onLoad first, which publishes the static instance. onEnable then builds the
 * configuration, the checks, the listener and the command, and finally seeds data for players
 * already online. Reload rereads the files and restarts the checks, and disable stops the checks
 * and empties both collections.
 */
package paw.anticheat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import paw.anticheat.cfg.ConfigManager;
import paw.anticheat.checks.CheckManager;
import paw.anticheat.commands.PawAcCommand;
import paw.anticheat.data.PlayerData;
import paw.anticheat.listeners.PlayerListener;

public class PawAc extends JavaPlugin {

    /**
     * Set in onLoad, before onEnable runs; onDisable never clears it.
     */
    private static PawAc instance;
    private ConfigManager configManager;
    private CheckManager checkManager;
    /**
     * Read by the checks' flag, debug and verbose methods, which skip any player without an entry
     * here.
     */
    private final Map<UUID, PlayerData> playerDataManager = new ConcurrentHashMap<>();
    /**
     * Single add, remove and contains calls are atomic, but iterating the set must hold its lock,
     * as notifyAdmins does.
     */
    private final Set<UUID> adminsReceivingNotifications = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void onEnable() {
        // ConfigManager first: every check captures it when it is built.
        configManager = new ConfigManager(this);
        checkManager = new CheckManager(this);
        // Check settings are loaded before enableChecks, the same order reloadAllConfigs uses.
        checkManager.loadChecksConfig();
        checkManager.enableChecks();
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        registerCommands();
        // Runs last, so players who were online before enable also get a PlayerData entry and are
        // not ignored by flag.
        loadOnlinePlayersData();
    }

    @Override
    public void onLoad() {
        instance = this;
    }

    @Override
    public void onDisable() {
        // checkManager may still be null here. Exceptions are logged, not rethrown, so that player
        // data and admin sets are always cleared.
        if (checkManager != null) {
            try {
                checkManager.disableChecks();
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Ошибка выключения проверок.", e);
            }
        }
        playerDataManager.clear();
        adminsReceivingNotifications.clear();
    }

    /**
     * Returns quietly if onEnable has not yet built the configuration. If any check step throws,
     * the rest of the sequence is skipped and only a log entry remains.
     */
    public void reloadAllConfigs() {
        if (configManager == null) {
            return;
        }
        configManager.reloadConfigs();
        if (checkManager != null) {
            try {
                checkManager.loadChecksConfig();
                // Disabling and then re-enabling lets listener registration follow the enabled
                // flags that were just reloaded.
                checkManager.disableChecks();
                checkManager.enableChecks();
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Ошибка перезагрузки проверок.", e);
            }
        }
    }

    private void registerCommands() {
        // getCommand gives null when pawac is not declared in plugin.yml; the command is then left
        // unregistered.
        PluginCommand mainCommand = getCommand("pawac");
        if (mainCommand != null) {
            PawAcCommand executor = new PawAcCommand(this);
            mainCommand.setExecutor(executor);
            mainCommand.setTabCompleter(executor);
        }
    }

    private void loadOnlinePlayersData() {
        for (Player player : getServer().getOnlinePlayers()) {
            // putIfAbsent keeps any existing data.
            playerDataManager.putIfAbsent(player.getUniqueId(), new PlayerData(player.getUniqueId()));
        }
    }

    public boolean enableAdminNotifications(UUID playerUuid) {
        // True only if the UUID was not already in the set.
        return adminsReceivingNotifications.add(playerUuid);
    }

    public boolean disableAdminNotifications(UUID playerUuid) {
        // True only if the UUID was present.
        return adminsReceivingNotifications.remove(playerUuid);
    }

    public boolean isAdminNotificationsEnabled(UUID playerUuid) {
        return adminsReceivingNotifications.contains(playerUuid);
    }

    public void notifyAdmins(String message) {
        // Copies the set while holding its lock and sends from that copy.
        synchronized (adminsReceivingNotifications) {
            for (UUID adminUuid : new HashSet<>(adminsReceivingNotifications)) {
                Player admin = getServer().getPlayer(adminUuid);
                // Offline admins stay in the set and are only skipped, so they receive messages
                // again once they are back online.
                if (admin != null && admin.isOnline()) {
                    admin.sendMessage(message);
                }
            }
        }
    }

    public static PawAc getInstance() {
        return instance;
    }

    public CheckManager getCheckManager() {
        return checkManager;
    }

    public Map<UUID, PlayerData> getPlayerDataManager() {
        return playerDataManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

}
