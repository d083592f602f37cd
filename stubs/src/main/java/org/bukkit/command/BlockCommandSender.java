// Stand-in for the Bukkit API, not the real library: a command block as a sender.
package org.bukkit.command;

public interface BlockCommandSender extends CommandSender {
}
