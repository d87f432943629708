package paw.anticheat.checks.check;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import paw.anticheat.PawAc;

/**
 * Адаптер для PawAc: хранит специфичные для конкретной проверки настройки
 * и предоставляет методы для их получения, используя параметры из основного конфига.
 */
public class CheckConfig {

    private final CheckInfo checkInfo;
    private final PawAc plugin; // Ссылка на главный класс PawAc

    // Стандартные параметры, которые могут быть в конфиге каждой проверки
    private boolean enabled = true;
    private int maxVL = 20;
    private String punishmentCommand = ""; // Специфичная команда наказания для этой проверки (если нужна)

    // Хранилище для всех остальных специфичных настроек проверки,
    // загруженных напрямую из секции конфигурации.
    private final Map<String, Object> specificSettings = new HashMap<>();

    /**
     * Конструктор CheckConfig.
     * @param checkInfo Информация о проверке.
     */
    public CheckConfig(CheckInfo checkInfo) {
        this.checkInfo = checkInfo;
        this.plugin = checkInfo.getPlugin(); // Получаем ссылку на PawAc

        // Default kick used until the config gives a non-blank command. For a check named AuraA it
        // reads "kick %player% [PawAc] Violation (AuraA)", with %player% still literal here.
        this.punishmentCommand = "kick %player% [PawAc] Violation (" + checkInfo.getName() + ")";
    }

    /**
     * Загружает стандартные настройки и остальные параметры
     * из секции "checks.&lt;имя проверки&gt;" предоставленной конфигурации.
     *
     * @param config Конфигурация, содержащая настройки для текущей проверки.
     */
    public void load(FileConfiguration config) {
        // The trailing dot lets keys be appended directly, e.g. "checks.AuraA.max-vl".
        String basePath = "checks." + checkInfo.getName() + ".";

        // Очищаем хранилище специфичных настроек перед каждой загрузкой
        specificSettings.clear();

        // Загружаем только ОБЩИЕ стандартные значения
        this.enabled = config.getBoolean(basePath + "enabled", true);
        this.maxVL = config.getInt(basePath + "max-vl", 20);

        // A missing or blank entry restores the default kick, so a removed command stops on reload.
        String specificCommand = config.getString(basePath + "punishment-command");
        if (specificCommand != null && !specificCommand.trim().isEmpty()) {
            this.punishmentCommand = specificCommand;
        } else {
            this.punishmentCommand = "kick %player% [PawAc] Violation (" + checkInfo.getName() + ")";
        }

        ConfigurationSection checkSection = config.getConfigurationSection(basePath);
        if (checkSection != null) {
            // Only direct children are read; a nested section is stored as a section object.
            Set<String> keys = checkSection.getKeys(false);
            for (String key : keys) {
                // The three standard keys are excluded so that only check-specific settings land
                // in the map.
                if (!key.equals("enabled") && !key.equals("max-vl") && !key.equals("punishment-command")) {
                    specificSettings.put(key, checkSection.get(key));
                }
            }
        }
    }


    // --- Геттеры для стандартных настроек ---

    public boolean isEnabled() {
        return enabled;
    }

    public int getMaxVL() {
        // A negative configured value reads as 0.
        return Math.max(0, maxVL); // Гарантируем, что maxVL не отрицательный
    }

    /**
     * Возвращает специфичную для этой проверки команду наказания.
     * Если она не была задана в конфиге, возвращает команду kick по умолчанию.
     * @return Строка с командой наказания.
     */
    public String getPunishmentCommand() {
        return punishmentCommand; // Уже проверено на null/empty в load()
    }

    // --- Методы для получения ДРУГИХ специфичных настроек ---

    /**
     * Возвращает неизменяемую Map всех специфичных настроек проверки,
     * которые были загружены из конфига.
     * @return Map с остальными настройками.
     */
    public Map<String, Object> getSpecificSettings() {
        // This is a read-only view of the live map, so later loads show through it.
        return Collections.unmodifiableMap(specificSettings);
    }

    /**
     * Получает специфичную для проверки настройку как строку.
     * @param key Ключ настройки (имя ключа в секции конфига).
     * @param defaultValue Значение по умолчанию.
     * @return Значение настройки или значение по умолчанию.
     */
    public String getString(String key, String defaultValue) {
        // The default is used only when the key is absent, and it is also passed through toString.
        Object value = specificSettings.getOrDefault(key, defaultValue);
        return value.toString();
    }

    /**
     * Получает специфичную для проверки настройку как целое число.
     * @param key Ключ настройки (имя ключа в секции конфига).
     * @param defaultValue Значение по умолчанию.
     * @return Значение настройки или значение по умолчанию.
     */
    public int getInt(String key, int defaultValue) {
        // For an absent key, value is null and toString throws. The catch turns that into the
        // default.
        Object value = specificSettings.get(key);
        if (value instanceof Number) {
            // Fractions are truncated, e.g. 2.9 gives 2. A string "1.5" fails parseInt and yields
            // the default.
            return ((Number) value).intValue();
        } else {
            try {
                return Integer.parseInt(value.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Получает специфичную для проверки настройку как число с плавающей точкой.
     * @param key Ключ настройки (имя ключа в секции конфига).
     * @param defaultValue Значение по умолчанию.
     * @return Значение настройки или значение по умолчанию.
     */
    public double getDouble(String key, double defaultValue) {
        // An absent key reaches the catch the same way as in getInt.
        Object value = specificSettings.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else {
            try {
                return Double.parseDouble(value.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Получает специфичную для проверки настройку как логическое значение.
     * @param key Ключ настройки (имя ключа в секции конфига).
     * @param defaultValue Значение по умолчанию.
     * @return Значение настройки или значение по умолчанию.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = specificSettings.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value != null) {
            // Non-Boolean values are true only if their text equals "true", ignoring case. Values
            // such as "yes" or 1 give false, not the default.
            return Boolean.parseBoolean(value.toString());
        } else {
            return defaultValue;
        }
    }
}
