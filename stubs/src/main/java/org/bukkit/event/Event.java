// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.event;

public abstract class Event {
}
