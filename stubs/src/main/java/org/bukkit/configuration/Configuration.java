// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.configuration;

import java.util.Map;

public class Configuration extends ConfigurationSection {

    public Configuration(Map<?, ?> data) {
        super(data, null);
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}
