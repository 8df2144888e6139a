// Stand-in for the game server (stubs/), not the real one: it loads plug-ins as a server does, holds
// the console, the plug-in manager and the scheduler, and reads console lines. It runs no game.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Drives loaded plug-ins from console lines, running each line through the scheduler's single
 * server thread, so joins, quits, commands and tab completions reach the plug-ins one at a time,
 * while players exist only as entries in the name map.
 */
public class StandInServer implements Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /**
     * A server whose plug-ins keep their data under folder/plugins, printing its console to out. With
     * placeholderApi it has a plug-in named PlaceholderAPI, whose calls stubs/ stands in for.
     */
    public StandInServer(File folder, PrintStream out, boolean placeholderApi) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        if (placeholderApi) {
            pluginManager.addPlugin(() -> "PlaceholderAPI");
        }
    }

    /** Loads each jar in ./plugins, then runs console lines from standard input until "stop". */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8),
                List.of(args).contains("--placeholderapi"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                server.runLine(line);
            }
        }
        server.stop();
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, gives it its data folder and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the main class of " + name, e);
        }
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(this, name, new File(folder, "plugins/" + name), commands.keySet());
        pluginManager.addPlugin(plugin);
        scheduler.runNow(plugin::onEnable);
        return plugin;
    }

    /** Runs one console line on the server's thread. */
    public void runLine(String line) {
        String[] words = line.strip().split("\\s+");
        scheduler.runNow(() -> {
            try {
                switch (words[0]) {
                    case "join" -> join(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)));
                    case "quit" -> quit(words[1]);
                    case "as" -> {
                        if (online(words[1])) {
                            command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
                        }
                    }
                    case "tab" -> {
                        if (online(words[1])) {
                            // A line ending in a space completes a new, empty word, as typing "/mjm " does.
                            tab(players.get(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length + (line.endsWith(" ") ? 1 : 0)));
                        }
                    }
                    default -> command(console, words);
                }
            } catch (IndexOutOfBoundsException e) {
                out.println("Usage: join NAME [PERMISSION ...] | quit NAME | as NAME COMMAND [ARGS ...]"
                        + " | tab NAME COMMAND [ARGS ...] | COMMAND [ARGS ...] | stop");
            }
        });
    }

    private boolean online(String name) {
        if (!players.containsKey(name)) {
            out.println(name + " is not online");
        }
        return players.containsKey(name);
    }

    /** The sender runs the command of the first word with the others as its arguments. */
    private void command(CommandSender sender, String[] words) {
        PluginCommand command = findCommand(words[0]);
        if (command != null) {
            // The return value of onCommand is ignored and the command's permission is never
            // tested, whereas Bukkit tests the permission first and sends the plugin.yml usage
            // when onCommand returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void tab(OnlinePlayer player, String label, String[] args) {
        PluginCommand command = findCommand(label);
        if (command != null && command.getExecutor() instanceof TabCompleter completer) {
            List<String> completions = completer.onTabComplete(player, command, label, args);
            out.println("[" + player.getName() + "] completions: " + String.join(", ", completions));
        }
    }

    /** The plug-ins' command of that name, or null after saying it is unknown. */
    private PluginCommand findCommand(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.getCommand(name) != null) {
                return javaPlugin.getCommand(name);
            }
        }
        out.println("Unknown command: " + name);
        return null;
    }

    /** A player comes online holding exactly those permissions; the server broadcasts the join message. */
    private void join(String name, Set<String> permissions) {
        OnlinePlayer player = new OnlinePlayer(name, permissions);
        players.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            out.println(event.getJoinMessage());
        }
    }

    private void quit(String name) {
        if (!online(name)) {
            return;
        }
        PlayerQuitEvent event = new PlayerQuitEvent(players.get(name), name + " left the game");
        pluginManager.callEvent(event);
        players.remove(name);
        if (event.getQuitMessage() != null) {
            out.println(event.getQuitMessage());
        }
    }

    /** Disables the plug-ins and ends the server's threads. */
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                scheduler.runNow(javaPlugin::onDisable);
            }
        }
        scheduler.shutdown();
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** An online player; what it receives is printed with its name. */
    private class OnlinePlayer implements Player {

        private final String name;
        private final Set<String> permissions;
        /**
         * Every player stands at the same fixed location, which nothing here ever changes.
         */
        private final Location location = new Location(0, 64, 0);

        OnlinePlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only the permissions named on the join line count, so unlike Bukkit, permissions
            // that a plugin.yml grants by default are not held.
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public void sendTitle(String title, String subtitle) {
            out.println("[" + name + "] title: " + title + " | subtitle: " + subtitle);
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            // The location argument is ignored here, whereas Bukkit plays the sound at that
            // location.
            out.println("[" + name + "] sound: " + sound + " volume " + volume + " pitch " + pitch);
        }
    }
}
