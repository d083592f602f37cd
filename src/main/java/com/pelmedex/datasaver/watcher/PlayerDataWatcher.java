/*
 * Watches each world's playerdata folder and hands every newly created .dat file to
 * BackupManager.createPlayerBackup one second later. registerWorld opens a WatchService on that
 * folder, stores a WatchRunnable under the world's UID and starts its thread. The thread blocks
 * waiting for events, filters them, and schedules backups on one shared Timer. startAll and
 * stopAll walk the same static map to restart or halt the threads.
 */
package com.pelmedex.datasaver.watcher;

import com.pelmedex.datasaver.BackupManager;
import com.pelmedex.datasaver.DataSaver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.World;

public class PlayerDataWatcher {
    /**
     * One timer thread runs every scheduled backup for all worlds, one after another in order of
     * due time.
     */
    private static final Timer timer = new Timer("player-backup-timer");
    /**
     * Keyed by world UID. Entries are never removed, so a task halted by stopAll can be restarted
     * by startAll.
     */
    private static final HashMap<UUID, WatchRunnable> registered_worlds = new HashMap<UUID, WatchRunnable>();

    public static void registerWorld(World world) throws IOException {
        // A repeated registration of the same world returns here without opening a second watch
        // service.
        if (registered_worlds.containsKey(world.getUID())) {
            return;
        }

        // The service comes from the world folder's own file system, which the registered path
        // must belong to.
        WatchService service = world.getWorldFolder().toPath().getFileSystem().newWatchService();
        try {
            // Registration throws an IOException when, for example, the folder is absent. The
            // service is then closed, the error is rethrown and nothing is put in the map, so a
            // later call can try again.
            world.getWorldFolder().toPath().resolve("playerdata")
                    .register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                            StandardWatchEventKinds.ENTRY_MODIFY);
        } catch (IOException e) {
            service.close();
            throw e;
        }

        WatchRunnable task = new WatchRunnable(world, service);
        registered_worlds.put(world.getUID(), task);
        task.start();
    }

    /**
     * Only tasks whose flag is still false are started, and the flag is set first, so a repeated
     * call skips them. A stopped task gets a new thread on the same watch service.
     */
    public static void startAll() {
        for (WatchRunnable task : registered_worlds.values()) {
            if (task.alive.compareAndSet(false, true)) {
                task.start();
            }
        }
    }

    /**
     * This clears the flag and interrupts each thread, so one blocked in take() leaves its loop,
     * and waits for each thread to end.
     */
    public static void stopAll() {
        for (WatchRunnable task : registered_worlds.values()) {
            task.stop();
        }
    }

    private static final class WatchRunnable implements Runnable {
        /**
         * Read by the loop in run; it stays false until start sets it.
         */
        private final AtomicBoolean alive = new AtomicBoolean(false);
        private final WatchService watch_service;
        /**
         * Replaced on every start, so stop always acts on the latest thread.
         */
        private Thread thread;
        private final World world;

        public WatchRunnable(World world, WatchService watch_service) {
            this.world = world;
            this.watch_service = watch_service;
        }

        public void start() {
            // Set before the thread exists so the loop's first check passes.
            alive.set(true);
            thread = new Thread(this);
            thread.start();
        }

        public void stop() {
            // Cleared before the interrupt, so the interrupted thread's continue re-checks the
            // flag and leaves the loop.
            alive.set(false);
            thread.interrupt();
            try {
                // Blocks the caller until run returns. If the caller is itself interrupted, its
                // interrupt status is restored and it stops waiting.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @SuppressWarnings("unchecked")
        public void run() {
            // Ends when the flag is cleared or the key becomes invalid.
            while (alive.get()) {
                WatchKey key;
                try {
                    key = watch_service.take();
                    for (WatchEvent<?> event : key.pollEvents()) {
                        WatchEvent.Kind<?> kind = event.kind();

                        // OVERFLOW signals lost events and carries no file name, so it is skipped.
                        if (kind == StandardWatchEventKinds.OVERFLOW) {
                            continue;
                        }

                        WatchEvent<Path> ev = (WatchEvent<Path>) event;
                        // The context is a name relative to the watched folder, so "abc.dat"
                        // becomes the world folder plus playerdata/abc.dat.
                        Path full = world.getWorldFolder().toPath().resolve("playerdata").resolve(ev.context());
                        final File file = full.normalize().toFile();
                        // Only creations count: "abc.dat" schedules a backup, while "abc.txt" and
                        // any delete or modify event are ignored.
                        if (kind == StandardWatchEventKinds.ENTRY_CREATE && file.getName().endsWith(".dat")) {
                            // Delay the backup so the server can finish writing the new file
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // A missing file is only logged; the backup call still
                                        // follows.
                                        if (!file.exists()) {
                                            DataSaver.getInstance().getLogger()
                                                    .warning("Cannot locate file: " + file.getName());
                                        }
                                        BackupManager.createPlayerBackup(file);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        }
                    }
                    // Reset re-arms the key so later events are queued again. A false result means
                    // the key is no longer valid, for example because the folder was removed or
                    // the service closed, and the thread then exits.
                    boolean valid = key.reset();
                    if (!valid) {
                        break;
                    }
                } catch (InterruptedException e) {
                    // Returns to the loop test: if the flag is still set, the thread waits again;
                    // otherwise it ends.
                    continue;
                }
            }
        }
    }
}
