// Stand-in for the Bukkit API, not the real library: only the members that DataSaver calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File data_folder;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /** Called by the server once, before onEnable. */
    public final void init(Server server, String name, File data_folder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.data_folder = data_folder;
        this.logger = Logger.getLogger(name);
        this.commands = commands;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return data_folder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
