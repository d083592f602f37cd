/*
 * Tests BaseCommand's sender-type checks with proxy senders. answer builds a command of the given
 * CommandType whose exec returns ran, runs it for a sender of the given interface, and returns the
 * first message sent back. A refused sender gets its exception's message in red instead.
 */
package com.pelmedex.utils.command;

import static org.junit.Assert.assertEquals;

import com.pelmedex.utils.collect.ConcurrentArrayList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.junit.Test;

public class BaseCommandTest {

    /** A sender of the given type that keeps what it is sent and holds every permission or none. */
    @SuppressWarnings("unchecked")
    public static <S extends CommandSender> S sender(Class<S> type, final boolean permitted, final List<String> messages) {
        // Only sendMessage is recorded, and only hasPermission answers. Every other call returns
        // null, so any other method with a primitive return type would throw on unboxing.
        return (S) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getName().equals("sendMessage")) {
                messages.add((String) args[0]);
            }
            return method.getName().equals("hasPermission") ? permitted : null;
        });
    }

    private static String answer(final CommandType type, Class<? extends CommandSender> sender_type) {
        // A null plugin is enough because register is never called and getPlugin is not used.
        BaseCommand<CommandSender> command = new BaseCommand<CommandSender>(null) {
            public String getCommandName() {
                return "typed";
            }

            public String[] getCommandAliases() {
                return null;
            }

            public CommandType getCommandType() {
                return type;
            }

            public String[] getCommandDescription() {
                return new String[0];
            }

            public String[] getCommandUsage() {
                return new String[0];
            }

            public String getCommandPermission() {
                return "typed.use";
            }

            public String[] exec(CommandSender sender, String label, ConcurrentArrayList<String> args) {
                return new String[] { "ran" };
            }
        };
        List<String> messages = new ArrayList<String>();
        // onCommand never reads the Command, so null goes in, and no arguments are passed.
        command.onCommand(sender(sender_type, true, messages), null, "typed", new String[0]);
        return messages.get(0);
    }

    @Test
    public void senderOfAnotherTypeGetsItsException() {
        assertEquals(ChatColor.RED + "This command is player-only", answer(CommandType.PLAYER, ConsoleCommandSender.class));
        assertEquals("ran", answer(CommandType.PLAYER, Player.class));
        assertEquals(ChatColor.RED + "This command is console-only", answer(CommandType.CONSOLE, Player.class));
        assertEquals("ran", answer(CommandType.CONSOLE, ConsoleCommandSender.class));
        assertEquals(ChatColor.RED + "This command is block-only", answer(CommandType.BLOCK, Player.class));
        assertEquals("ran", answer(CommandType.BLOCK, BlockCommandSender.class));
        // The console has no place in a world, so LOCATABLE refuses it with a message that says
        // ingame-only.
        assertEquals(ChatColor.RED + "This command is ingame-only", answer(CommandType.LOCATABLE, ConsoleCommandSender.class));
        assertEquals("ran", answer(CommandType.LOCATABLE, Player.class));
        assertEquals("ran", answer(CommandType.LOCATABLE, BlockCommandSender.class));
        // ANY reaches the switch's default branch and runs for any sender.
        assertEquals("ran", answer(CommandType.ANY, BlockCommandSender.class));
    }
}
