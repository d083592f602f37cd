// Stand-in for the Bukkit API, not the real library: only the members that DataSaver calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends Entity, OfflinePlayer {
    void kickPlayer(String message);
}
