/*
 * Creates, finds, lists and restores per-player copies of player .dat files under a backup root,
 * which setBackupDir must set before any method resolves a player folder. createPlayerBackup
 * copies the file found by scanPlayerFile into a folder for the player and the current date,
 * naming the copy by the current time. restorePlayerBackup copies a chosen backup back over the
 * world's playerdata file. getBackupFiles walks a player's folder and sorts the files oldest first
 * by the date and time parsed from their folder and file names. getBackup, formatBackup and the
 * two list methods all build on that array and those names.
 */
package com.pelmedex.datasaver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;

public class BackupManager {

    /**
     * Backups are laid out as <backup_path>/<player>/<MM-dd-yyyy>/<HH-mm-ss>.dat. Every parser
     * below depends on these two patterns and on that nesting. The formats are shared between
     * threads, so the methods that use them are synchronized.
     */
    private static final SimpleDateFormat date_format = new SimpleDateFormat("MM-dd-yyyy");
    private static final SimpleDateFormat time_format = new SimpleDateFormat("HH-mm-ss");

    /**
     * Root of all backup folders; it is null until setBackupDir runs, and createPlayerBackup(File)
     * and getBackupFiles resolve against it.
     */
    private static Path backup_path;

    /**
     * @param backup_path The backup_path to set
     */
    public static void setBackupDir(Path backup_path) {
        BackupManager.backup_path = backup_path;
    }

    public static void createPlayerBackup(OfflinePlayer player) {
        // Only an existing playerdata file in some loaded world can be backed up; a missing one is
        // logged and skipped, and copy failures are logged rather than thrown.
        Path player_path = scanPlayerFile(player.getUniqueId());
        if (player_path == null) {
            DataSaver.getInstance().getLogger().warning("Cannot locate player.dat for " + player.getName());
        } else {
            try {
                createPlayerBackup(player_path.toFile());
            } catch (IOException e) {
                DataSaver.getInstance().getLogger().warning("Failed to create backup for " + player.getName());
                e.printStackTrace();
            }
        }
    }

    public static void restorePlayerBackup(OfflinePlayer player, Path backup) throws IOException {
        Path destination = scanPlayerFile(player.getUniqueId());
        if (destination == null) {
            // With no existing file in any world, the target becomes the first world's playerdata
            // folder under the lowercase UUID name.
            destination = Bukkit.getServer().getWorlds().get(0).getWorldFolder().toPath().resolve("playerdata").resolve(player.getUniqueId().toString().toLowerCase() + ".dat").normalize();
        }
        // REPLACE_EXISTING lets the copy overwrite the current player file; any I/O error goes to
        // the caller.
        Files.copy(backup, destination, StandardCopyOption.REPLACE_EXISTING);
    }

    public static synchronized void createPlayerBackup(File player_file) throws IOException {
        Date now = new Date();
        // The player folder name comes from the file name with .dat stripped, passed through
        // DataSaver's UUID conversion both ways.
        Path player_specific = backup_path.resolve(DataSaver.uuidToString(DataSaver.uuidFromString(player_file.getName().replaceAll("\\.dat$", ""))));
        Path date_specific = player_specific.resolve(date_format.format(now));
        // mkdirs creates both the player and date folders when they are missing.
        date_specific.toFile().mkdirs();
        Path target = date_specific.resolve(time_format.format(now) + ".dat");
        // Files.copy without REPLACE_EXISTING fails on an existing target, so a second backup
        // within the same second replaces the first.
        if (target.toFile().exists()) {
            target.toFile().delete();
        }
        Files.copy(player_file.toPath(), target);
    }

    public static Path[] getBackupFiles(OfflinePlayer player) {
        File player_directory = backup_path.resolve(DataSaver.uuidToString(player.getUniqueId())).toFile();
        if (!player_directory.exists() || !player_directory.isDirectory()) {
            return new Path[0];
        }
        List<Path> files = new LinkedList<Path>();
        // A depth of 1 lets the walk enter date folders: the player folder is depth 0 and a date
        // folder depth 1. Its .dat files are collected at depth 2, and folders at depth 2 are not
        // entered.
        walkPath(player_directory, files, 1);
        // Each path's parsed date is cached, so the sort parses a name once rather than on every
        // comparison.
        final HashMap<Path, Date> cache = new HashMap<Path, Date>();
        files.sort(new Comparator<Path>() {
            @Override
            public int compare(Path o1, Path o2) {
                if (o1 == o2) {
                    return 0;
                }
                Date d1, d2;
                if (cache.containsKey(o1)) {
                    d1 = cache.get(o1);
                } else {
                    try {
                        d1 = getBackupDateTime(o1);
                        cache.put(o1, d1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // An unparsable path is given the current time, so it usually sorts after
                        // every real backup; it is not cached, so it is parsed again on each
                        // comparison.
                        d1 = new Date();
                    }
                }
                if (cache.containsKey(o2)) {
                    d2 = cache.get(o2);
                } else {
                    try {
                        d2 = getBackupDateTime(o2);
                        cache.put(o2, d2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        d2 = new Date();
                    }
                }
                // The order is ascending, so the oldest backup ends up first, which is why callers
                // reverse the array.
                return d1.compareTo(d2);
            }
        });
        cache.clear();
        return files.toArray(new Path[0]);
    }

    private static Date getBackupDateTime(Path path) throws ParseException {
        // The date comes from the parent folder, and the time from the file name without its .dat
        // suffix.
        String raw_date = path.getName(path.getNameCount() - 2).toString();
        String raw_time = path.getFileName().toString().toLowerCase().replaceAll("\\.dat$", "");
        // A new combined format, MM-dd-yyyy HH-mm-ss, is built per call, so parsing here does not
        // go through the shared instances.
        SimpleDateFormat format = new SimpleDateFormat(date_format.toPattern() + " " + time_format.toPattern());
        return format.parse(raw_date + " " + raw_time);
    }

    private static final SimpleDateFormat friendly_format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    public static synchronized String formatBackup(Path path) {
        try {
            return friendly_format.format(getBackupDateTime(path));
        } catch (ParseException e) {
            // A path whose names do not parse is shown as the raw path.
            return path.toString();
        }
    }

    public static synchronized Path getBackup(OfflinePlayer player, String date, String time) {
        Path[] backups = getBackupFiles(player);
        // Newest backups first
        Path[] tmp = new Path[backups.length];
        for (int i = 0; i < backups.length; i++) {
            tmp[i] = backups[backups.length - (i + 1)];
        }
        backups = tmp;
        if (backups.length == 0) {
            return null;
        }
        // A null date picks the newest backup of all; the command always passes a date.
        if (date == null) {
            return backups[0];
        }
        try {
            // Parsing and reformatting puts input into the zero-padded folder form, so a one-digit
            // month still matches; if parsing fails, the raw text is compared as is.
            date = date_format.format(date_format.parse(date));
        } catch (ParseException e1) {
        }
        if (time != null) {
            try {
                // A time is normalised the same way into HH-mm-ss, again keeping the raw text when
                // it does not parse.
                time = time_format.format(time_format.parse(time));
            } catch (ParseException e) {
            }
        }
        // Because the array is newest first, the first match is the newest backup on that date, or
        // the one at the exact time given; no match gives null.
        for (Path backup : backups) {
            if (backup.getName(backup.getNameCount() - 2).toString().equalsIgnoreCase(date)
                    && (time == null || backup.getFileName().toString().toLowerCase().replaceAll("\\.dat$", "").equalsIgnoreCase(time))) {
                return backup;
            }
        }
        return null;
    }

    public static synchronized String[] listBackupDates(OfflinePlayer player) {
        Path[] files = getBackupFiles(player);
        List<Date> dates = new LinkedList<Date>();
        for (Path file : files) {
            try {
                Date date = date_format.parse(file.getName(file.getNameCount() - 2).toString());
                // Dates are compared by value, so several backups on one day yield one entry.
                if (!dates.contains(date)) {
                    dates.add(date);
                }
            } catch (ParseException e) {
                DataSaver.getInstance().getLogger().warning("Invalid backup date for " + player.getName() + ": " + e.getLocalizedMessage());
            }
        }
        // The dates are sorted oldest first and then formatted back into the folder form.
        Collections.sort(dates);
        String[] formatted = new String[dates.size()];
        for (int i = 0; i < formatted.length; i++) {
            formatted[i] = date_format.format(dates.get(i));
        }
        return formatted;
    }

    public static synchronized String[] listBackupTimes(OfflinePlayer player, String date) {
        Path[] files = getBackupFiles(player);
        List<Date> times = new LinkedList<Date>();
        for (Path file : files) {
            // The date must match the folder name exactly apart from case; unlike getBackup, it is
            // not reformatted first.
            if (file.getName(file.getNameCount() - 2).toString().equalsIgnoreCase(date)) {
                try {
                    // Only the time of day is parsed, so the values sort by clock time within that
                    // day.
                    times.add(time_format.parse(file.getFileName().toString().toLowerCase().replaceAll("\\.dat$", "")));
                } catch (ParseException e) {
                    DataSaver.getInstance().getLogger().warning("Invalid backup time for " + player.getName() + ": " + e.getLocalizedMessage());
                }
            }
        }
        Collections.sort(times);
        String[] formatted = new String[times.size()];
        for (int i = 0; i < formatted.length; i++) {
            formatted[i] = time_format.format(times.get(i));
        }
        return formatted;
    }

    private static void walkPath(File directory, List<Path> paths, int max_depth) {
        walkPath(directory, paths, max_depth, 0);
    }

    private static void walkPath(File directory, List<Path> paths, int max_depth, int depth) {
        // A .dat file is collected before the depth check, which is why files one level below
        // max_depth are still found.
        if (directory.isFile() && directory.getName().endsWith(".dat")) {
            paths.add(directory.toPath());
            return;
        }
        if (depth > max_depth) {
            return;
        }
        File[] children = directory.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, which ends that branch
        // quietly.
        if (children == null) {
            return;
        }
        for (File child : children) {
            walkPath(child, paths, max_depth, depth + 1);
        }
    }

    public static Path scanPlayerFile(UUID uuid) {
        for (World world : Bukkit.getServer().getWorlds()) {
            // Worlds are tried in server order, and the first one holding a regular file named by
            // the lowercase UUID wins; null means no world has one.
            Path target = world.getWorldFolder().toPath().resolve("playerdata").resolve(uuid.toString().toLowerCase() + ".dat").normalize();
            if (!target.toFile().exists() || !target.toFile().isFile()) {
                continue;
            }
            return target;
        }
        return null;
    }

}
