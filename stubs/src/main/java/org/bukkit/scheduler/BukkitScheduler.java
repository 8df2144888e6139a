// Stand-in for the Bukkit API (stubs/): the server's thread, on which console lines and delayed tasks
// run at 20 ticks a second in real time, and a pool for asynchronous tasks.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static final long MILLIS_PER_TICK = 50;

    private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncPool.execute(reporting(task));
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        serverThread.schedule(reporting(task), delay * MILLIS_PER_TICK, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on the server's thread and waits until it is done. */
    public void runNow(Runnable task) {
        try {
            serverThread.submit(reporting(task)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        serverThread.shutdownNow();
        asyncPool.shutdownNow();
    }

    /** A failing task is reported, as a server logs it, and does not stop the thread. */
    private static Runnable reporting(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }
}
