/*
 * Stand-in for a Bukkit server, not a Minecraft server. It enables the plugin that plugin.yml names,
 * loads worlds and reads console lines: a command of plugin.yml, join <name>, quit <name> and stop.
 * Players only come online, go offline and have their data saved.
 */
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Sets itself as the Bukkit server, then start enables the plugin that plugin.yml names and loads
 * the worlds, and main feeds each console line to line until it gives false, with end of input
 * counting as stop.
 */
public class StandInServer implements Server {
    private final File folder;
    private final List<World> worlds = new ArrayList<World>();
    private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    private final PluginManager plugin_manager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(withoutColours(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: " + StandInServer.class.getName() + " <server folder> [world...]");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File(args[0]));
        server.start(args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] { "world" });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (server.line(line == null ? "stop" : line));
        System.exit(0);
    }

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Enables the plugin of plugin.yml and loads the worlds, in the order that its load key gives. */
    @SuppressWarnings("unchecked")
    public void start(String... world_names) throws Exception {
        Map<String, Object> description = new Yaml().load(StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand(name));
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        boolean startup = "STARTUP".equals(description.get("load"));
        if (startup) {
            plugin.onEnable();
        }
        for (String world_name : world_names) {
            World world = new StandInWorld(new File(folder, world_name));
            new File(world.getWorldFolder(), "playerdata").mkdirs();
            worlds.add(world);
            System.out.println("Loaded world " + world_name);
            plugin_manager.callEvent(new WorldInitEvent(world));
        }
        if (!startup) {
            plugin.onEnable();
        }
    }

    /** Runs one console line, and gives false after stop, which disables the plugin. */
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        if (commands.containsKey(words[0])) {
            dispatch(console, line);
        } else if (words.length == 2 && words[0].equals("join")) {
            player(words[1]).join();
        } else if (words.length == 2 && words[0].equals("quit")) {
            player(words[1]).quit();
        } else if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (!words[0].isEmpty()) {
            System.out.println("Console lines: join <name>, quit <name>, stop, and the plugin's commands:");
            for (PluginCommand command : commands.values()) {
                System.out.println(command.getName() + ": " + command.getDescription());
                System.out.println(command.getUsage().replace("<command>", command.getName()));
            }
        }
        return true;
    }

    /** Runs the line, which starts with a command of plugin.yml, as the sender. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        return commands.get(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static String withoutColours(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return plugin_manager;
    }

    private static final class StandInWorld implements World {
        private final File folder;
        /**
         * A new random UID is made on every run, unlike a real server, which keeps each world's
         * UID in the world folder so that it stays the same between runs.
         */
        private final UUID uid = UUID.randomUUID();

        StandInWorld(File folder) {
            this.folder = folder;
        }

        @Override
        public String getName() {
            return folder.getName();
        }

        @Override
        public UUID getUID() {
            return uid;
        }

        @Override
        public File getWorldFolder() {
            return folder;
        }
    }

    private final class StandInPlayer implements Player {
        private final String name;
        private boolean online;

        StandInPlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        /** The UUID of an offline-mode server. */
        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        private Path dataFile() {
            return worlds.get(0).getWorldFolder().toPath().resolve("playerdata").resolve(getUniqueId() + ".dat");
        }

        @Override
        public boolean hasPlayedBefore() {
            return Files.isRegularFile(dataFile());
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public Player getPlayer() {
            return online ? this : null;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + withoutColours(message));
        }

        /** No player is an operator here. */
        @Override
        public boolean hasPermission(String permission) {
            return false;
        }

        @Override
        public void kickPlayer(String message) {
            System.out.println(name + " was kicked: " + message);
            quit();
        }

        /**
         * No PlayerJoinEvent is called here, unlike Bukkit, so plugins see no join; quit likewise
         * calls no PlayerQuitEvent.
         */
        void join() {
            online = true;
            save();
            System.out.println(name + " joined the game");
        }

        void quit() {
            save();
            online = false;
            System.out.println(name + " left the game");
        }

        /** Saves as a real server does: writes <uuid>.dat.tmp, then moves it onto <uuid>.dat. */
        private void save() {
            Path target = dataFile();
            Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
            try {
                // The file holds one line of text, not the NBT player data that a real server
                // writes, so only its name, its existence and the move onto it match.
                Files.write(tmp, (name + " saved at " + new Date() + (online ? ", online\n" : ", offline\n")).getBytes(StandardCharsets.UTF_8));
                Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
