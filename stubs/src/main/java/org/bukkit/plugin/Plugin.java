// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    Server getServer();

    Logger getLogger();

    File getDataFolder();

    void onLoad();

    void onEnable();

    void onDisable();
}
