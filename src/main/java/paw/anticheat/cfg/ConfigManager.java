/*
 * Loads and serves two YAML files. config.yml goes through the plugin's built-in config.
 * punish.yml is read from the data folder, with the copy bundled in the jar attached as its
 * defaults. Loading runs in the constructor, so the getters work as soon as the object exists, and
 * reloadConfigs repeats the same steps. Check settings live under checks.<name>.<key> and
 * punishment settings under punishments.<key>, and most getters pass a fallback for a missing key.
 */
package paw.anticheat.cfg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import paw.anticheat.PawAc;

public class ConfigManager {

    private final PawAc plugin;
    /**
     * Replaced on each load, so a FileConfiguration taken from getMainConfig before a reload keeps
     * the old values.
     */
    private FileConfiguration mainConfig;
    private FileConfiguration punishConfig;
    private File punishConfigFile;

    public ConfigManager(PawAc plugin) {
        this.plugin = plugin;
        loadConfigs();
    }

    public void loadConfigs() {
        // saveDefaultConfig writes the bundled config.yml only if none exists, and reloadConfig
        // then rereads it from disk so edits made since startup are seen.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.mainConfig = plugin.getConfig();
        plugin.getLogger().info("Основной config.yml загружен.");
        punishConfigFile = new File(plugin.getDataFolder(), "punish.yml");
        if (!punishConfigFile.exists()) {
            plugin.getLogger().info("Файл punish.yml не найден, создается файл по умолчанию...");
            // Copies the bundled punish.yml into the data folder; false means an existing file is
            // never overwritten.
            plugin.saveResource("punish.yml", false);
        }

        punishConfig = YamlConfiguration.loadConfiguration(punishConfigFile);
        // getResource returns null when the jar has no punish.yml, and then the file on disk is
        // used without defaults.
        InputStream defaultStream = plugin.getResource("punish.yml");
        if (defaultStream != null) {
            // try-with-resources closes the reader and, with it, the jar stream. The bundled file
            // is decoded as UTF-8.
            try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
                YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
                punishConfig.setDefaults(defaultConfig);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Ошибка чтения punish.yml из ресурсов JAR.", e);
            }
        } else {
            plugin.getLogger().warning("Не удалось найти punish.yml в ресурсах JAR для загрузки умолчаний.");
        }
        plugin.getLogger().info("Файл конфигурации наказаний punish.yml загружен.");
    }

    public void reloadConfigs() {
        loadConfigs();
    }

    public String getPrefix() {
        return mainConfig.getString("prefix", "&8[&cPawAc&8] &f");
    }

    public String getDebugMessageFormat() {
        return mainConfig.getString("commands.debug-message", "&e[Debug %check%] %player% -> VL: %vl%/%max_vl% | Info: %info%");
    }

    public String getVerboseMessageFormat() {
        return mainConfig.getString("commands.verbose-message", "&7[Verbose %check%] %player% -> %info%");
    }

    public boolean isCheckEnabled(String checkName) {
        // A check with no entry in config.yml counts as enabled.
        return mainConfig.getBoolean("checks." + checkName + ".enabled", true);
    }

    public int getCheckMaxVL(String checkName) {
        // Falls back to 20. Both check bases treat zero or below as never punishing.
        return mainConfig.getInt("checks." + checkName + ".max-vl", 20);
    }

    public String getCheckString(String checkName, String key, String defaultValue) {
        return mainConfig.getString("checks." + checkName + "." + key, defaultValue);
    }

    public int getCheckInt(String checkName, String key, int defaultValue) {
        return mainConfig.getInt("checks." + checkName + "." + key, defaultValue);
    }

    public double getCheckDouble(String checkName, String key, double defaultValue) {
        // Example: getCheckDouble("Fly", "limit", 0.5) reads checks.Fly.limit and returns 0.5 when
        // that key is missing.
        return mainConfig.getDouble("checks." + checkName + "." + key, defaultValue);
    }

    public boolean getCheckBoolean(String checkName, String key, boolean defaultValue) {
        return mainConfig.getBoolean("checks." + checkName + "." + key, defaultValue);
    }

    public List<String> getCheckStringList(String checkName, String key) {
        // No fallback is passed; a missing key yields an empty list from the Bukkit API.
        return mainConfig.getStringList("checks." + checkName + "." + key);
    }

    public String getPunishmentType(String punishKey) {
        // Read from punish.yml, not config.yml, and a missing entry gives type command.
        return punishConfig.getString("punishments." + punishKey + ".type", "command");
    }

    public String getPunishmentCommand(String punishKey) {
        // The fallback embeds the key. For key Fly it is kick %player% [PawAc] Violation (Fly),
        // with %player% left for the caller to fill in.
        return punishConfig.getString("punishments." + punishKey + ".command", "kick %player% [PawAc] Violation (" + punishKey + ")");
    }
    public FileConfiguration getMainConfig() { return mainConfig; }
    public FileConfiguration getPunishmentConfig() { return punishConfig; }
}
