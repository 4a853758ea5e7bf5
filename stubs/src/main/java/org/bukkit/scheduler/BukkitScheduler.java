// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks in ticks; the server advances the ticks.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;

    /**
     * A delay of 0 runs the task on the next tick, as a delay of 1 does.
     */
    BukkitTask runTaskTimer(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(++lastTaskId, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.getTaskId() == taskId);
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            // A task cancelled earlier in this tick, by itself or by another task, does not run.
            if (task.nextRun <= currentTick && tasks.contains(task)) {
                task.nextRun = currentTick + task.period;
                task.runnable.run();
            }
        }
    }
}
