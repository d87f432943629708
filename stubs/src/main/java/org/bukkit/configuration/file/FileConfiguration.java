// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration extends Configuration {

    protected FileConfiguration(Map<?, ?> data) {
        super(data);
    }
}
