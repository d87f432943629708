/*
 * Formats staff messages for check flags and delivers them by permission to all online players. A
 * debug line goes out only when the flagged player's data has debugging on, and a verbose line
 * only when it has verbose on. An alert goes out on every call unless its format is empty. Formats
 * come from config.yml, with built-in fallbacks. Placeholders are filled by plain string
 * replacement, and & colour codes are translated last. Debug and alerts go to pawac.admin holders,
 * verbose lines to pawac.verbose holders.
 */
package paw.anticheat.checks;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import paw.anticheat.PawAc;
import paw.anticheat.cfg.ConfigManager;
import paw.anticheat.checks.check.CheckInfo;
import paw.anticheat.data.PlayerData;

public class CheckNotifier {

    private final PawAc plugin;
    private final ConfigManager configManager;

    public CheckNotifier(PawAc plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void sendDebugMessage(CheckInfo checkInfo, Player player, PlayerData data, int currentVL, int maxVL, String detail) {
        if (data == null || !data.isDebugging()) return;

        String format = configManager.getDebugMessageFormat();
        // getDebugMessageFormat already supplies a fallback for a missing key, so this branch only
        // matters when the key is set but empty.
        if (format == null || format.isEmpty()) {
            format = "&e[Debug %check%] %player% -> VL: %vl%/%max_vl% | Info: %info%";
        }
        String message = formatMessage(format, checkInfo.getName(), player.getName(), currentVL, maxVL, detail);
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("pawac.admin")) {
                admin.sendMessage(message);
            }
        }
    }

    public void sendVerboseMessage(CheckInfo checkInfo, Player player, PlayerData data, String detail) {
        if (data == null || !data.isVerbose()) return;

        String format = configManager.getVerboseMessageFormat();
        if (format == null || format.isEmpty()) {
            format = "&7[Verbose %check%] %player% -> %info%";
        }
        // Verbose lines carry no level numbers: any %vl% or %max_vl% in the format stays as
        // written.
        String message = formatMessageSimple(format, checkInfo.getName(), player.getName(), detail);
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("pawac.verbose")) {
                admin.sendMessage(message);
            }
        }
    }

    public void sendFlagAlert(CheckInfo checkInfo, Player player, int currentVL, int maxVL, String detail) {
        // Read straight from the main config. Setting the key to an empty value turns alerts off,
        // while removing it brings the default back.
        String alertFormatPattern = configManager.getMainConfig().getString("commands.alert-message", "%prefix%&c%player% &7провалил &e%check% &7(VL: &c%vl%&7/&e%max_vl%&7) &7[&e%info%&7]");
        if (alertFormatPattern == null || alertFormatPattern.isEmpty()) return;

        // %prefix% is replaced first, so placeholders inside the configured prefix are also filled
        // by the replaces that follow. An empty or null detail is shown as N/A.
        String alertMessage = alertFormatPattern
                .replace("%prefix%", configManager.getPrefix())
                .replace("%player%", player.getName())
                .replace("%check%", checkInfo.getName())
                .replace("%vl%", String.valueOf(currentVL))
                .replace("%max_vl%", String.valueOf(maxVL))
                .replace("%info%", (detail == null || detail.isEmpty()) ? "N/A" : detail);

        // Translation runs after substitution, so & codes inside player names or detail text also
        // become colours.
        alertMessage = ChatColor.translateAlternateColorCodes('&', alertMessage);

        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("pawac.admin")) {
                admin.sendMessage(alertMessage);
            }
        }
    }

    /**
     * A null check or player name becomes N/A and a null info becomes empty text, whereas the
     * alert shows N/A for an empty detail.
     */
    private String formatMessage(String format, String checkName, String playerName, int vl, int maxVL, String info) {
        String text = format
                .replace("%check%", checkName != null ? checkName : "N/A")
                .replace("%player%", playerName != null ? playerName : "N/A")
                .replace("%vl%", String.valueOf(vl))
                .replace("%max_vl%", String.valueOf(maxVL))
                .replace("%info%", info != null ? info : "");
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private String formatMessageSimple(String format, String checkName, String playerName, String info) {
        String text = format
                .replace("%check%", checkName != null ? checkName : "N/A")
                .replace("%player%", playerName != null ? playerName : "N/A")
                .replace("%info%", info != null ? info : "");
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
