package com.pelmedex.datasaver;

import com.pelmedex.datasaver.watcher.PlayerDataWatcher;
import com.pelmedex.datasaver.watcher.WorldListener;

import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class DataSaver extends JavaPlugin {
    private static DataSaver instance;

    public static DataSaver getInstance() {
        return instance;
    }

    /**
     * A player's backup folder is named by this, and uuidFromString reads such a name back.
     */
    public static String uuidToString(UUID uuid) {
        return uuid.toString();
    }

    public static UUID uuidFromString(String uuid) {
        return UUID.fromString(uuid);
    }

    /**
     * The plugin loads at startup, so the listener is registered before the worlds initialise.
     */
    @Override
    public void onEnable() {
        instance = this;
        BackupManager.setBackupDir(getDataFolder().toPath());
        getServer().getPluginManager().registerEvents(new WorldListener(this), this);
        new BackupCommand(this).register();
    }

    @Override
    public void onDisable() {
        PlayerDataWatcher.stopAll();
    }
}
