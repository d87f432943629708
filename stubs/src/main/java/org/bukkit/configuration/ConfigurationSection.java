// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.configuration;

import java.util.*;

/** A map-backed section with dotted paths; a missing path falls back to the defaults' value. */
public class ConfigurationSection {

    protected Map<String, Object> data;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<?, ?> data, ConfigurationSection defaults) {
        this.data = copy(data);
        this.defaults = defaults;
    }

    /** Copies nested maps with their keys as strings, keeping order. */
    protected static Map<String, Object> copy(Map<?, ?> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (source != null) {
            source.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> m ? copy(m) : value));
        }
        return result;
    }

    /** Direct child keys only, in file order (deep is not supported). */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(data.keySet());
    }

    private Object own(String path) {
        while (path.endsWith(".")) {
            path = path.substring(0, path.length() - 1);
        }
        Object value = data;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(part);
        }
        return value;
    }

    /** The value at path (a nested map comes back as a section), else the defaults' value, else null. */
    public Object get(String path) {
        Object value = own(path);
        if (value == null) {
            return defaults == null ? null : defaults.get(path);
        }
        if (value instanceof Map<?, ?> map) {
            return new ConfigurationSection(map, defaults == null ? null : defaults.getConfigurationSection(path));
        }
        return value;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item != null) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }
}
