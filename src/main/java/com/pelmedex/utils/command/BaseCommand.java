/*
 * Runs a plugin command through one subclass per command. register binds the subclass to the
 * command that plugin.yml declares and sets that command's aliases, description, usage and
 * permission. onCommand then checks permission and sender type before handing the arguments to
 * exec as a list. The lines exec returns, or the message of any CommandException that exec or the
 * checks throw, go back to the sender, so subclasses report bad input by throwing.
 */
package com.pelmedex.utils.command;

import com.pelmedex.utils.collect.ConcurrentArrayList;
import com.pelmedex.utils.command.exceptions.BlockOnlyException;
import com.pelmedex.utils.command.exceptions.CommandException;
import com.pelmedex.utils.command.exceptions.ConsoleOnlyException;
import com.pelmedex.utils.command.exceptions.LocatableOnlyException;
import com.pelmedex.utils.command.exceptions.PlayerOnlyException;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The executor of the plugin command named getCommandName(). A sender without the permission, or
 * of another type than getCommandType(), is refused before exec runs.
 */
public abstract class BaseCommand<T extends CommandSender> implements CommandExecutor
{
    private final Plugin plugin;

    public BaseCommand(Plugin plugin)
    {
        this.plugin = plugin;
    }

    public Plugin getPlugin()
    {
        return plugin;
    }

    public abstract String getCommandName();

    public abstract String[] getCommandAliases();

    public abstract CommandType getCommandType();

    public abstract String[] getCommandDescription();

    public abstract String[] getCommandUsage();

    public abstract String getCommandPermission();

    /**
     * Each returned line is sent to the sender.
     */
    public abstract String[] exec(T sender, String command, ConcurrentArrayList<String> args) throws CommandException;

    /**
     * Becomes the executor of the command that plugin.yml declares under getCommandName().
     */
    public void register()
    {
        // getCommand gives null for a name that plugin.yml does not declare, so the name must be
        // declared there before register is called.
        PluginCommand command = ((JavaPlugin) plugin).getCommand(getCommandName());
        command.setExecutor(this);
        if (getCommandAliases() != null)
        {
            command.setAliases(Arrays.asList(getCommandAliases()));
        }
        // Each entry of the description and usage arrays becomes one line of a single string, so
        // both arrays must be non-null, unlike the aliases.
        command.setDescription(String.join("\n", getCommandDescription()));
        command.setUsage(String.join("\n", getCommandUsage()));
        command.setPermission(getCommandPermission());
    }

    /**
     * When the first argument is the subcommand, ignoring case, it is taken off the list.
     */
    protected boolean checkSubcommand(String name, ConcurrentArrayList<String> args)
    {
        // Checking isEmpty first keeps get(0) from running when there are no arguments. With args
        // LIST, Alex and name list, the result is true and Alex is left at index 0 for the caller.
        if (args.isEmpty() || !args.get(0).equalsIgnoreCase(name))
        {
            return false;
        }
        args.remove(0);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        try
        {
            // Permission is checked before type, so a sender that lacks both gets the permission
            // message.
            if (!sender.hasPermission(getCommandPermission()))
            {
                throw new CommandException("You do not have permission to use this command");
            }
            switch (getCommandType())
            {
            case PLAYER:
                if (!(sender instanceof Player))
                {
                    throw new PlayerOnlyException();
                }
                break;
            case CONSOLE:
                if (!(sender instanceof ConsoleCommandSender))
                {
                    throw new ConsoleOnlyException();
                }
                break;
            case BLOCK:
                if (!(sender instanceof BlockCommandSender))
                {
                    throw new BlockOnlyException();
                }
                break;
            case LOCATABLE:
                // A player counts as an entity, so players pass here along with command blocks,
                // while the console does not.
                if (!(sender instanceof Entity || sender instanceof BlockCommandSender))
                {
                    throw new LocatableOnlyException();
                }
                break;
            default:
                break;
            }
            // The cast is unchecked, and only the switch above holds T. A subclass's T must
            // therefore fit its CommandType, and ANY needs T to be CommandSender.
            String[] lines = exec((T) sender, label, new ConcurrentArrayList<String>(args));
            if (lines != null)
            {
                for (String line : lines)
                {
                    sender.sendMessage(line);
                }
            }
        } catch (CommandException e)
        {
            sender.sendMessage(ChatColor.RED + e.getMessage());
        }
        // Returning true even after an error keeps the server from also printing the usage text.
        return true;
    }
}
