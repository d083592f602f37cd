/*
 * Starts a server with the DataSaver plugin in a temporary folder and writes saved data for five
 * players plus hand-made backups for them. It then checks the plugin through commands the server
 * dispatches and through BackupManager's static calls. All tests share the one server and the
 * files set up once in start. Tests that expect a file to appear or change poll for it with
 * waitFor.
 */
package com.pelmedex.datasaver;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmedex.datasaver.watcher.PlayerDataWatcher;
import com.pelmedex.utils.command.BaseCommandTest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.standin.StandInServer;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DataSaver as the stand-in server loads it, with one world and the players' saved data. */
public class DataSaverTest {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    private static StandInServer server;
    private static Path data;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer(folder.getRoot());
        // Saved before the world loads, so that no automatic backup is made of them.
        for (String name : asList("Alex", "Sam", "Kim", "Joe", "Lee")) {
            Files.createDirectories(playerFile(name).getParent());
            Files.write(playerFile(name), (name + "'s data").getBytes(StandardCharsets.UTF_8));
        }
        server.start("world");
        data = DataSaver.getInstance().getDataFolder().toPath();
        // Alex gets 25 backups, the first five on an earlier day, so listing gives three pages of
        // ten, ten and five. An i of 7 makes the file 00-00-07.dat.
        for (int i = 0; i < 25; i++) {
            backup("Alex", i < 5 ? "12-31-2019" : "01-01-2020", String.format("00-00-%02d", i), "backup " + i);
        }
        for (int i = 0; i < 10; i++) {
            backup("Sam", "01-01-2020", String.format("00-00-%02d", i), "backup " + i);
        }
        // Kim's two backups on one date let a restore pick an exact time, and let a time with no
        // file of its own fail.
        backup("Kim", "12-17-2026", "10-30-00", "backup A");
        backup("Kim", "12-17-2026", "11-00-00", "backup B");
        // Joe's later backup of the day holds newer, which a restore by date alone is expected to
        // choose.
        backup("Joe", "01-01-2020", "08-00-00", "old");
        backup("Joe", "01-01-2020", "09-00-00", "newer");
        // Lee's files are written out of time order, on dates that sort differently as text than
        // in time, so that listing must order them by time.
        backup("Lee", "02-01-2020", "10-00-00", "b");
        backup("Lee", "02-01-2020", "09-00-00", "a");
        backup("Lee", "01-15-2021", "12-00-00", "c");
    }

    private static Path playerFile(String name) {
        return folder.getRoot().toPath().resolve("world/playerdata/" + server.getOfflinePlayer(name).getUniqueId() + ".dat");
    }

    private static Path backupFolder(String name) {
        return data.resolve(DataSaver.uuidToString(server.getOfflinePlayer(name).getUniqueId()));
    }

    private static void backup(String name, String date, String time, String content) throws Exception {
        Path file = backupFolder(name).resolve(date).resolve(time + ".dat");
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> run(String line) {
        List<String> messages = new ArrayList<String>();
        // The sender holds every permission and keeps each message, so the returned list is
        // everything the command answered.
        server.dispatch(BaseCommandTest.sender(CommandSender.class, true, messages), line);
        return messages;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition every 100 ms for up to ten seconds and fails the test if it never
        // holds.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (IOException e) {
                // The file is being replaced; look again.
            }
            Thread.sleep(100);
        }
        fail("Timed out");
    }

    private static boolean holds(Path file, String content) throws Exception {
        return Arrays.equals(content.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file));
    }

    @Test
    public void backsUpPlayerDataEachTimeTheServerSavesIt() throws Exception {
        server.line("join Steve");
        // This is read right after joining, so it is what the server saved. The backup must match
        // it byte for byte and sit in a date folder with two, two and four digits, under a time
        // file name of three two-digit parts.
        final byte[] saved = Files.readAllBytes(playerFile("Steve"));
        waitFor(() -> {
            try (Stream<Path> files = Files.walk(backupFolder("Steve"))) {
                Path backup = files.filter(Files::isRegularFile).findFirst().orElse(null);
                return backup != null && Arrays.equals(saved, Files.readAllBytes(backup))
                        && backupFolder("Steve").relativize(backup).toString().matches("\\d\\d-\\d\\d-\\d{4}/\\d\\d-\\d\\d-\\d\\d\\.dat");
            }
        });
    }

    @Test
    public void watchersStopOnDisableAndStartAgain() throws Exception {
        // With the watchers stopped, joining writes Ann's data but 1.5 seconds pass with no backup
        // folder. Restarting them lets quitting produce one and leaves them running for the other
        // tests that share this server.
        PlayerDataWatcher.stopAll();
        server.line("join Ann");
        Thread.sleep(1500);
        assertFalse(Files.exists(backupFolder("Ann")));
        PlayerDataWatcher.startAll();
        server.line("quit Ann");
        waitFor(() -> Files.exists(backupFolder("Ann")));
    }

    @Test
    public void listsBackupsNewestFirstInPagesOfTen() {
        List<String> page = run("backup LIST Alex");
        // The page is one title line plus ten backups. The newest, backup 24, is nine bytes, while
        // page 3 holds the last five, the earlier day's backups 4 down to 0, at eight bytes each.
        assertEquals(11, page.size());
        // Removing each section sign and the character after it strips the colour codes from the
        // title.
        assertEquals("Available backups for Alex (pg 1 of 3)", page.get(0).replaceAll("\u00a7.", ""));
        assertEquals(ChatColor.GOLD + "01/01/2020 00:00:24 (9 bytes)", page.get(1));
        page = run("backup list Alex 3");
        assertEquals(6, page.size());
        assertEquals(ChatColor.GOLD + "12/31/2019 00:00:04 (8 bytes)", page.get(1));
        assertEquals(ChatColor.GOLD + "12/31/2019 00:00:00 (8 bytes)", page.get(5));

        assertEquals("Available backups for Sam (pg 1 of 1)", run("backup list Sam").get(0).replaceAll("\u00a7.", ""));
        // Sam's ten backups fill exactly one page, so page 2 is out of range.
        assertEquals(asList(ChatColor.RED + "Page out of range: (1, 1)"), run("backup list Sam 2"));
    }

    @Test
    public void wrongArgumentsAreAnsweredInRed() {
        assertEquals(asList(ChatColor.RED + "Too few arguments"), run("backup list"));
        assertEquals(asList(ChatColor.RED + "No such player: Nobody"), run("backup list Nobody"));
        // Pages count from 1, so 0 is refused with Alex's range of one to three.
        assertEquals(asList(ChatColor.RED + "Page out of range: (1, 3)"), run("backup list Alex 0"));
        // The text is that of Java's NumberFormatException for a string that is not an integer,
        // passed on unchanged.
        assertEquals(asList(ChatColor.RED + "For input string: \"x\""), run("backup list Alex x"));
        assertEquals(asList(ChatColor.RED + "Too few arguments"), run("backup restore Kim"));
        assertEquals(asList(ChatColor.RED + "No such player: Nobody"), run("backup restore Nobody 1-1-2020"));
        // Neither of Kim's backups is at this time, and no nearby time is taken in its place.
        assertEquals(asList(ChatColor.RED + "No backup found"), run("backup restore Kim 12/17/2026 09:00:00"));
        assertEquals(asList(ChatColor.RED + "Unknown subcommmand. Try /help backup"), run("backup copy Kim"));
    }

    @Test
    public void restoresTheBackupOfTheTypedDateAndTime() throws Exception {
        assertEquals(asList("Restoring data from " + ChatColor.GOLD + "12/17/2026 10:30:00"), run("backup restore Kim 12/17/2026 10:30:00"));
        waitFor(() -> holds(playerFile("Kim"), "backup A"));
    }

    @Test
    public void restoreKicksAnOnlinePlayerAndTakesTheNewestBackupOfTheDate() throws Exception {
        server.line("join Joe");
        assertTrue(server.getOfflinePlayer("Joe").isOnline());
        // A date with no time, written with dots, gives the newest backup of that day, and Joe is
        // no longer online when the command returns.
        assertEquals(asList("Restoring data from " + ChatColor.GOLD + "01/01/2020 09:00:00"), run("backup restore Joe 1.1.2020"));
        assertFalse(server.getOfflinePlayer("Joe").isOnline());
        waitFor(() -> holds(playerFile("Joe"), "newer"));
    }

    @Test
    public void senderWithoutPermissionIsRefused() {
        List<String> messages = new ArrayList<String>();
        server.dispatch(BaseCommandTest.sender(CommandSender.class, false, messages), "backup list Alex");
        // exec never runs here, because the refusal comes from BaseCommand's permission check.
        assertEquals(asList(ChatColor.RED + "You do not have permission to use this command"), messages);
    }

    @Test
    public void backupManagerBacksUpOnCallAndListsDatesAndTimesInOrder() throws Exception {
        OfflinePlayer lee = server.getOfflinePlayer("Lee");
        BackupManager.createPlayerBackup(lee);
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        // The February folder comes before the January one of the next year, though its name sorts
        // after it as text. Today's folder, just made, comes last, and within a date 09-00-00
        // precedes 10-00-00 although it was written second.
        assertEquals(asList("02-01-2020", "01-15-2021", today), asList(BackupManager.listBackupDates(lee)));
        assertEquals(asList("09-00-00", "10-00-00"), asList(BackupManager.listBackupTimes(lee, "02-01-2020")));
        String[] times = BackupManager.listBackupTimes(lee, today);
        assertEquals(1, times.length);
        assertTrue(holds(backupFolder("Lee").resolve(today).resolve(times[0] + ".dat"), "Lee's data"));

        // Nobody has no saved data, and no folder is left behind for them.
        BackupManager.createPlayerBackup(server.getOfflinePlayer("Nobody"));
        assertFalse(Files.exists(backupFolder("Nobody")));
    }
}
