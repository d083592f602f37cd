/*
 * Handles the backup command, whose two subcommands read from BackupManager. list looks up a
 * player who has played before and reverses the oldest-first backup array. It then sends a page
 * header to the sender and returns one page of up to ten entries, each with its file size. restore
 * turns the date and optional time into the folder naming form and looks up the newest matching
 * backup. It kicks the player if they are online and schedules the file copy as a delayed
 * asynchronous task, returning its confirmation before the copy runs.
 */
package com.pelmedex.datasaver;

import com.pelmedex.utils.collect.ConcurrentArrayList;
import com.pelmedex.utils.command.BaseCommand;
import com.pelmedex.utils.command.CommandType;
import com.pelmedex.utils.command.exceptions.CommandException;
import com.pelmedex.utils.command.exceptions.InvalidArgumentException;
import com.pelmedex.utils.command.exceptions.TooFewArgumentsException;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class BackupCommand extends BaseCommand<CommandSender> {

	protected BackupCommand(Plugin plugin) {
		super(plugin);
	}

	@Override
	public String getCommandName() {
		return "backup";
	}

	@Override
	public String[] getCommandAliases() {
		return null;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.ANY;
	}

	@Override
	public String[] getCommandDescription() {
		return new String[] { "Restore player data from a backup" };
	}

	@Override
	public String[] getCommandUsage() {
		return new String[] {"/<command> list <player> [page]", "/<command> restore <player> <date> [time]"};
	}

	@Override
	public String getCommandPermission() {
		return "datasaver.backup";
	}
	
	@Override
	public String[] exec(final CommandSender sender, String command, ConcurrentArrayList<String> args) throws CommandException {
		// At least the subcommand and a player name are needed; the restore date is checked
		// separately further down.
		if (args.size() < 2) {
			throw new TooFewArgumentsException();
		}
		
		if (checkSubcommand("list", args)) {
			// Once the subcommand matches, the first remaining argument is read as the player
			// name.
			OfflinePlayer player = getPlugin().getServer().getOfflinePlayer(args.remove(0));
			if (!player.hasPlayedBefore()) {
				throw new InvalidArgumentException("No such player: " + player.getName());
			}
			final int results_per_page = 10;
			int page = 0;
			if (!args.isEmpty()) {
				try {
					// Pages are typed from 1 and stored from 0, so an argument of 3 gives index 2;
					// an argument of 0 becomes -1 and fails the range check below, and non-numeric
					// text is reported as an invalid argument.
					page = Integer.parseInt(args.remove(0)) - 1;
				}
				catch (NumberFormatException e) {
					throw new InvalidArgumentException(e.getLocalizedMessage());
				}
			}
			
			Path[] backups = BackupManager.getBackupFiles(player);
			if (backups.length == 0) {
				return new String[] { ChatColor.GOLD + player.getName() + ChatColor.AQUA + " has no available backups" };
			}
			// Newest backups first
			Path[] tmp = new Path[backups.length];
			for (int i = 0; i < backups.length; i++) {
				tmp[i] = backups[backups.length - (i + 1)];
			}
			backups = tmp;
			// The ceiling of length / 10: 25 backups give 3 pages, 10 give 1.
			int num_pages = (backups.length + results_per_page - 1) / results_per_page;
			if (page < 0 || page >= num_pages) {
				throw new InvalidArgumentException("Page out of range: (1, " + num_pages + ")");
			}
			// The last page holds only what is left: with 25 backups, page index 2 has min(10, 25
			// - 20) = 5 lines.
			String[] result = new String[Math.min(results_per_page, backups.length - (page * results_per_page))];
			int offset = page * results_per_page;
			for (int i = 0; i < result.length; i++) {
				// The size shown is the length of the backup file on disk.
				result[i] = ChatColor.GOLD + BackupManager.formatBackup(backups[offset + i]) + " (" + backups[offset + i].toFile().length() + " bytes)";
			}
			// The header goes straight to the sender, while the page lines are the return value.
			sender.sendMessage(ChatColor.AQUA + "Available backups for " + ChatColor.YELLOW + player.getName() + ChatColor.AQUA + " (pg " + ChatColor.YELLOW + (page + 1) + ChatColor.AQUA + " of " + ChatColor.YELLOW + num_pages + ChatColor.AQUA + ")");
			return result;
		}
		
		if (checkSubcommand("restore", args)) {
			final OfflinePlayer player = getPlugin().getServer().getOfflinePlayer(args.remove(0));
			if (!player.hasPlayedBefore()) {
				throw new InvalidArgumentException("No such player: " + player.getName());
			}
			if (args.isEmpty()) {
				throw new TooFewArgumentsException();
			}
			// Slashes, colons, dots and underscores become dashes, so month/day/year or
			// hour:minute:second input matches the MM-dd-yyyy folder and HH-mm-ss file names.
			String raw_date = args.remove(0).replaceAll("[:/._]", "-");
			String raw_time = args.isEmpty() ? null : args.remove(0).replaceAll("[:/._]", "-");
			
			final Path backup = BackupManager.getBackup(player, raw_date, raw_time);
			if (backup == null) {
				return new String[] { ChatColor.RED + "No backup found" };
			}
			
			// The kick runs on the calling thread before the copy is scheduled, and an offline
			// player is left alone.
			if (player.isOnline()) {
				player.getPlayer().kickPlayer("Restoring data from " + BackupManager.formatBackup(backup) + "\nPlease rejoin in a few seconds");
			}
			// The file copy runs off the main thread. The sender has already been told the restore
			// started, so a failed copy is told to the sender as well.
			getPlugin().getServer().getScheduler().scheduleAsyncDelayedTask(getPlugin(), new Runnable() {
				@Override
				public void run() {
					getPlugin().getLogger().info("Restoring backup of " + player.getName() + " from " + BackupManager.formatBackup(backup));
					try {
						BackupManager.restorePlayerBackup(player, backup);
					}
					catch (IOException e) {
						e.printStackTrace();
						sender.sendMessage(ChatColor.RED + "Failed to restore backup of " + player.getName());
					}
				}
			}, 20L);
			
			// This is returned at once, while the copy still waits out its 20-tick scheduler
			// delay.
			return new String[] { "Restoring data from " + ChatColor.GOLD + BackupManager.formatBackup(backup) };
		}

		// Reached only when neither list nor restore matched.
		throw new InvalidArgumentException("Unknown subcommmand. Try /help " + command);
	}

}
