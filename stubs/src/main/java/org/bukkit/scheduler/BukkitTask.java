// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.scheduler;

public class BukkitTask {

    private final int taskId;
    final Runnable runnable;
    final long period;
    long nextRun;

    BukkitTask(int taskId, Runnable runnable, long nextRun, long period) {
        this.taskId = taskId;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }
}
