// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
