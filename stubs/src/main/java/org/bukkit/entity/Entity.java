// Stand-in for the Bukkit API, not the real library: a sender with a place in a world.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
}
