// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    static final long MILLIS_PER_TICK = 50;

    private final Logger log;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final Set<Task> tasks = ConcurrentHashMap.newKeySet();
    private final List<Task> syncTasks = new ArrayList<>();
    private final ExecutorService pool;
    private long currentTick;

    public StandInScheduler(Logger log) {
        this.log = log;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Stand-in async thread " + threadCount.getAndIncrement());
            t.setDaemon(true);
            return t;
        });
    }

    private final class Task implements BukkitTask {
        final int id = nextId.getAndIncrement();
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        final CountDownLatch cancelSignal = new CountDownLatch(1);
        volatile boolean cancelled;
        long nextRun;

        Task(Plugin plugin, Runnable runnable, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period == 0 ? 1 : Math.max(period, -1);
        }

        void cancel() {
            cancelled = true;
            cancelSignal.countDown();
        }

        boolean repeats() {
            return period > 0;
        }

        void runOnce() {
            try {
                runnable.run();
            } catch (Throwable e) {
                log.log(Level.WARNING, "Task " + id + " of " + plugin.getName() + " failed", e);
            }
        }

        boolean waitTicks(long ticks) {
            try {
                // Async delays and periods here are wall-clock waits of 50 ms per tick, while
                // Bukkit counts them in server ticks, so they drift from tick() when it is called
                // at another rate.
                return cancelSignal.await(ticks * MILLIS_PER_TICK, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return true;
            }
        }
    }

    private BukkitTask sync(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, period);
        synchronized (syncTasks) {
            task.nextRun = currentTick + Math.max(delay, 0);
            syncTasks.add(task);
        }
        return task;
    }

    private BukkitTask async(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, period);
        tasks.add(task);
        pool.execute(() -> {
            try {
                if (delay > 0 && task.waitTicks(delay)) {
                    return;
                }
                while (!task.cancelled) {
                    task.runOnce();
                    if (!task.repeats() || task.waitTicks(task.period)) {
                        break;
                    }
                }
            } finally {
                tasks.remove(task);
            }
        });
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return sync(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return async(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return sync(plugin, task, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return async(plugin, task, delay, period);
    }

    /**
     * Sync tasks run only when this is called, unlike Bukkit, whose main thread advances one tick
     * about every 50 ms without outside calls.
     */
    public void tick() {
        List<Task> due = new ArrayList<>();
        long now;
        synchronized (syncTasks) {
            now = ++currentTick;
            for (Task t : syncTasks) {
                if (t.nextRun <= now) {
                    due.add(t);
                }
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            t.runOnce();
            synchronized (syncTasks) {
                if (t.repeats()) {
                    t.nextRun = now + t.period;
                } else {
                    syncTasks.remove(t);
                }
            }
        }
    }

    public void shutdown() {
        for (Task t : tasks) {
            t.cancel();
        }
        synchronized (syncTasks) {
            syncTasks.clear();
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(5, TimeUnit.SECONDS)) {
                log.warning("Async tasks still running after 5 seconds; interrupting them");
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
