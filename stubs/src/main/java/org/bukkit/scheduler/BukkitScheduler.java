// Stand-in for the Bukkit API, not the real library: only the members that DataSaver calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    /** Runs the task on a thread of its own after the delay, at 50 ms a tick. */
    public void scheduleAsyncDelayedTask(Plugin plugin, final Runnable task, final long ticks) {
        new Thread(() -> {
            try {
                Thread.sleep(ticks * 50);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start();
    }
}
