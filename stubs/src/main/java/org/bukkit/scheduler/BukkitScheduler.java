// Stand-in for the Bukkit API (stubs/): only what PawAc calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private record Task(Plugin plugin, Runnable body) {
    }

    private final Server server;
    private List<Task> queue = new ArrayList<>();

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** Queues the task for the next tick; it never runs inside this call. */
    public void runTask(Plugin plugin, Runnable task) {
        queue.add(new Task(plugin, task));
    }

    /** Runs the tasks queued before this call; tasks they queue wait for the next one. */
    public void runQueuedTasks() {
        List<Task> due = queue;
        queue = new ArrayList<>();
        for (Task task : due) {
            try {
                task.body().run();
            } catch (Throwable e) {
                server.log("Task of " + task.plugin().getName() + " failed: " + e);
            }
        }
    }
}
