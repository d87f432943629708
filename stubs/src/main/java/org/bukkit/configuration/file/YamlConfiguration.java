// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
        super(null);
    }

    private YamlConfiguration(Map<?, ?> data) {
        super(data);
    }

    /** A missing or invalid file gives an empty configuration; the error goes to stderr. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return load(reader);
        } catch (Exception e) {
            // A missing file is reported here too, where Bukkit's loadConfiguration stays silent
            // on FileNotFoundException and logs other errors through its logger.
            System.err.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            return load(reader);
        } catch (Exception e) {
            System.err.println("Cannot load configuration from reader: " + e);
            return new YamlConfiguration();
        }
    }

    private static YamlConfiguration load(Reader reader) {
        Object root = new Yaml().load(reader);
        if (root != null && !(root instanceof Map)) {
            throw new IllegalArgumentException("top level is not a map");
        }
        return new YamlConfiguration((Map<?, ?>) root);
    }
}
