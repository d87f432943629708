// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {

    UUID getUniqueId();

    Location getLocation();

    String getName();
}
