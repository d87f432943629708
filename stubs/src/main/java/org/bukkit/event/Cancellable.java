// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
