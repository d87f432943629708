// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { server.print("[CONSOLE] " + message); }
    @Override public boolean hasPermission(String permission) { return true; }
}
