/*
 * A Bukkit listener that, as each world initialises, logs the world's name and registers it with
 * PlayerDataWatcher so its player data gets backed up.
 */
package com.pelmedex.datasaver.watcher;

import com.pelmedex.datasaver.DataSaver;

import java.io.IOException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldInitEvent;

public class WorldListener implements Listener
{
    private final DataSaver plugin;

    public WorldListener(DataSaver plugin)
    {
        this.plugin = plugin;
    }

    @EventHandler
    public void onWorldCreate(WorldInitEvent event)
    {
        plugin.getLogger().info("Registering world for data backup: " + event.getWorld().getName());
        try
        {
            // An IOException, such as from a missing playerdata folder, is only printed, and that
            // world stays unwatched.
            PlayerDataWatcher.registerWorld(event.getWorld());
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
