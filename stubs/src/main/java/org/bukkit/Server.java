// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server state the plug-in sees; standin.StandInServer adds the console. */
public class Server {

    private final Consumer<String> out;
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    /** Plug-in commands by lower-case label. */
    protected final Map<String, PluginCommand> commands = new HashMap<>();

    public Server(Consumer<String> out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints one line, colour codes stripped. */
    public void print(String line) {
        out.accept(ChatColor.stripColor(line));
    }

    public void log(String message) {
        print("[Server] " + message);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** Exact name ignoring case, else the shortest online name starting with it. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String prefix = name.toLowerCase();
        for (Player player : online.values()) {
            if (player.getName().toLowerCase().startsWith(prefix)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public Player getPlayerExact(String name) {
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Runs the tasks queued before this tick. */
    public void tick() {
        scheduler.runQueuedTasks();
    }

    protected void connect(Player player) {
        online.put(player.getUniqueId(), player);
        player.setOnline(true);
    }

    /** PlayerQuitEvent first, then the player is offline. */
    protected void disconnect(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
        log(player.getName() + " left");
    }

    /**
     * Only plug-in commands and kick are known here, not a real server's built-in commands, and an
     * executor's exception is logged with false returned, where Bukkit's command map wraps it in a
     * CommandException.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (label.isEmpty()) {
            return false;
        }
        PluginCommand command = commands.get(label);
        if (command != null) {
            CommandExecutor executor = command.getExecutor();
            if (executor == null) {
                log("Command " + label + " of " + command.getPlugin().getName() + " has no executor");
                return false;
            }
            try {
                return executor.onCommand(sender, command, label, args);
            } catch (Throwable e) {
                log("Error executing command " + label + ": " + e);
                return false;
            }
        }
        if (label.equals("kick")) {
            return kick(sender, args);
        }
        log("Unknown command: " + label);
        return false;
    }

    private boolean kick(CommandSender sender, String[] args) {
        // The sender's permission is not checked, unlike the server's own kick command.
        if (args.length == 0) {
            sender.sendMessage("Usage: kick <player> [reason]");
            return false;
        }
        Player player = getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage("No player " + args[0]);
            return false;
        }
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Kicked";
        log("Kicked " + player.getName() + ": " + reason);
        // Only PlayerQuitEvent fires here; Bukkit fires PlayerKickEvent first, which can cancel
        // the kick.
        disconnect(player);
        return true;
    }
}
