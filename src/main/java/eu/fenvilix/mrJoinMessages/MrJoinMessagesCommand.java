/*
 * Handles a player-only command that reloads configuration, shows a help page, and previews the
 * configured join, leave, welcome-line, title and sound effects to the sender alone, and it
 * supplies tab completion for that command. onCommand checks the argument count and words in a
 * fixed order and tests a separate permission for each test type. It then calls a private builder
 * that reads the plugin's main config on every call, so a reload takes effect on the next test.
 * Text passes through ColorSystem.colorize and the [PlayerName] replacement, and through
 * PlaceholderAPI only when that plugin was present when this object was built.
 */
package eu.fenvilix.mrJoinMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MrJoinMessagesCommand implements CommandExecutor, TabCompleter {

    private final MrJoinMessages plugin;
    /**
     * Set once in the constructor, so PlaceholderAPI being loaded or unloaded later is not noticed
     * by this instance.
     */
    private boolean placeholderAPIEnabled;

    public MrJoinMessagesCommand(MrJoinMessages plugin) {
        this.plugin = plugin;
        this.placeholderAPIEnabled = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // The reload branch comes after this check, so the console cannot reload through this
        // command and gets only the No-Player message.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorSystem.colorize(plugin.getMessagesConfig().getString("MrJoinMessages.No-Player")));
            return true;
        }

        Player player = (Player) sender;

        // Words are compared ignoring case, so RELOAD and Reload behave like reload.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (sender.hasPermission("mjm.command.reload")) {
                // The messages config is reloaded before the Reload reply below is read, so that
                // reply already uses any edited text.
                plugin.getMessagesConfig().loadConfig(); // Reload MessagesConfig
                plugin.reloadConfig(); // Reload main config
                sender.sendMessage(ColorSystem.colorize(plugin.getMessagesConfig().getString("MrJoinMessages.Reload")));
            } else {
                sender.sendMessage(ColorSystem.colorize(plugin.getMessagesConfig().getString("MrJoinMessages.No-Permission")));
            }

            return true;
        }

        // No arguments or a lone help shows the single help page.
        if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
            sendFirstPage(player);
            return true;
        }

        // test without a type only prints the Usage template, with its [Command] and [Arguments]
        // fields filled in.
        if (args.length == 1 && args[0].equalsIgnoreCase("test")) {
            sender.sendMessage(ColorSystem.colorize(plugin.getMessagesConfig().getString("MrJoinMessages.Usage")
                    .replace("[Command]", "/mjm test")
                    .replace("[Arguments]", "(Join/Leave/Welcome/Title)")));
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("test") && args[1].equalsIgnoreCase("Join")) {
            // Unlike the reload branch, the denial text here also passes through
            // processPlaceholders, so placeholders in No-Permission are filled.
            if (!sender.hasPermission("mjm.command.test.Join")) {
                String noPermissionMessage = plugin.getMessagesConfig().getString("MrJoinMessages.No-Permission");
                noPermissionMessage = processPlaceholders(player, noPermissionMessage);
                sender.sendMessage(ColorSystem.colorize(noPermissionMessage));
                return true;
            }

            String joinMessage = getJoinMessage(player.getName());
            joinMessage = processPlaceholders(player, joinMessage);
            sender.sendMessage(ColorSystem.colorize(joinMessage));
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("test") && args[1].equalsIgnoreCase("Leave")) {
            if (!sender.hasPermission("mjm.command.test.Leave")) {
                String noPermissionMessage = plugin.getMessagesConfig().getString("MrJoinMessages.No-Permission");
                noPermissionMessage = processPlaceholders(player, noPermissionMessage);
                sender.sendMessage(ColorSystem.colorize(noPermissionMessage));
                return true;
            }

            String leaveMessage = getLeaveMessage(player.getName());
            leaveMessage = processPlaceholders(player, leaveMessage);
            sender.sendMessage(ColorSystem.colorize(leaveMessage));
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("test") && args[1].equalsIgnoreCase("Welcome")) {
            if (!sender.hasPermission("mjm.command.test.Welcome")) {
                String noPermissionMessage = plugin.getMessagesConfig().getString("MrJoinMessages.No-Permission");
                noPermissionMessage = processPlaceholders(player, noPermissionMessage);
                sender.sendMessage(ColorSystem.colorize(noPermissionMessage));
                return true;
            }

            // getStringList gives an empty list for a missing path, so that case sends nothing;
            // each configured line goes out as its own chat message.
            List<String> welcomeMessages = plugin.getConfig().getStringList("Welcome-Message.Lines");
            for (String message : welcomeMessages) {
                message = processPlaceholders(player, message);
                player.sendMessage(ColorSystem.colorize(message).replace("[PlayerName]", player.getName()));
            }
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("test") && args[1].equalsIgnoreCase("Title")) {
            if (!sender.hasPermission("mjm.command.test.Title")) {
                String noPermissionMessage = plugin.getMessagesConfig().getString("MrJoinMessages.No-Permission");
                noPermissionMessage = processPlaceholders(player, noPermissionMessage);
                sender.sendMessage(ColorSystem.colorize(noPermissionMessage));
                return true;
            }

            // processPlaceholders colorizes before PlaceholderAPI runs, so the extra colorize
            // afterwards also translates color codes that came from placeholder values.
            String title = plugin.getConfig().getString("Welcome-Titles.Title").replace("[PlayerName]", player.getName());
            title = processPlaceholders(player, title);
            title = ColorSystem.colorize(title);
            String subtitle = plugin.getConfig().getString("Welcome-Titles.Subtitle").replace("[PlayerName]", player.getName());
            subtitle = processPlaceholders(player, subtitle);
            subtitle = ColorSystem.colorize(subtitle);
            // The two-argument sendTitle leaves fade-in, stay and fade-out at the server defaults.
            player.sendTitle(title, subtitle);
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("test") && args[1].equalsIgnoreCase("Sound")) {
            if (!sender.hasPermission("mjm.command.test.Sound")) {
                sender.sendMessage(ColorSystem.colorize(plugin.getMessagesConfig().getString("MrJoinMessages.No-Permission")));
                return true;
            }
            playWelcomeSound(player);
            return true;
        }

        // Any unmatched arguments are ignored without a reply, because returning true stops Bukkit
        // from printing the command's usage line.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Suggestions are fixed and not filtered by what has been typed, and help is not offered
        // as a first argument.
        if (args.length == 1) {
            completions.add("reload");
            completions.add("test");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("test")) {
            completions.add("Join");
            completions.add("Leave");
            completions.add("Welcome");
            completions.add("Title");
            completions.add("Sound");
        }

        return completions;
    }

    private void playWelcomeSound(Player player) {
        String soundName = null;

        // Mode names are compared case-sensitively, and a mode other than these three leaves
        // soundName null, so nothing plays.
        switch (plugin.getConfig().getString("Welcome-Sounds.Type")) {
            case "NORMAL":
                soundName = plugin.getConfig().getString("Welcome-Sounds.Normal-Sound");
                break;
            case "RANDOM":
                List<String> randomSounds = plugin.getConfig().getStringList("Welcome-Sounds.Random-Sound");
                // nextInt(size) returns a value from 0 up to size minus one, so with three sounds
                // the index is 0, 1 or 2.
                soundName = randomSounds.get(new Random().nextInt(randomSounds.size()));
                break;
            case "GROUP":

                // A player who matches no group gets null here, which also plays nothing.
                soundName = getGroupSound(player);
                break;
        }

        if (soundName != null) {
            try {
                // valueOf needs the exact enum constant name, so any other text reaches the catch
                // and is reported to the player as plain uncolored text.
                Sound sound = Sound.valueOf(soundName);
                // Pitch and volume default to 1.0 when their keys are missing, and are read as
                // doubles then narrowed to float for playSound.
                float pitch = (float) plugin.getConfig().getDouble("Sound-Settings.PITCH", 1.0);
                float volume = (float) plugin.getConfig().getDouble("Sound-Settings.VOLUME", 1.0);
                player.playSound(player.getLocation(), sound, volume, pitch);
            } catch (IllegalArgumentException e) {
                player.sendMessage("Invalid sound name: " + soundName);
            }
        }
    }

    private String getGroupSound(Player player) {
        // getKeys(false) lists only the direct children, in section order, so the earliest group
        // whose permission the player holds wins.
        for (String key : plugin.getConfig().getConfigurationSection("Welcome-Sounds.Group-Sound").getKeys(false)) {
            String permission = plugin.getConfig().getString("Welcome-Sounds.Group-Sound." + key + ".Permission");
            if (player.hasPermission(permission)) {
                return plugin.getConfig().getString("Welcome-Sounds.Group-Sound." + key + ".Sound");
            }
        }
        return null;
    }

    private void sendFirstPage(Player player) {
        player.sendMessage(ColorSystem.colorize("&a"));
        player.sendMessage(ColorSystem.colorize("{#FB0000>}&lMrJoinMessages 2.8{#FD6767<} &a1/&c1"));
        player.sendMessage(ColorSystem.colorize("&7This version is redistributed."));
        player.sendMessage(ColorSystem.colorize("&a"));
        player.sendMessage(ColorSystem.colorize(" &8&l➣ &a/mjm test (Join/Leave/Welcome/Title) &8- &7Send test message."));
        player.sendMessage(ColorSystem.colorize(" &8&l➣ &a/mjm reload &8- &7Reload plugin configuration."));
        player.sendMessage(ColorSystem.colorize(""));
    }

    /**
     * NORMAL text is colorized here with [PlayerName] already replaced, and processPlaceholders
     * colorizes it again afterwards.
     */
    private String getJoinMessage(String playerName) {
        switch (plugin.getConfig().getString("Join-Leave.Type")) {
            case "NORMAL":
                return ColorSystem.colorize(plugin.getConfig().getString("Join-Leave.Normal-Messages.Join")
                        .replace("[PlayerName]", playerName));
            case "RANDOM":
                return getRandomJoinMessage(playerName);
            case "GROUP":
                return getGroupJoinMessage(playerName);
            default:
                return null;
        }
    }

    private String getLeaveMessage(String playerName) {
        switch (plugin.getConfig().getString("Join-Leave.Type")) {
            case "NORMAL":
                return ColorSystem.colorize(plugin.getConfig().getString("Join-Leave.Normal-Messages.Leave")
                        .replace("[PlayerName]", playerName));
            case "RANDOM":
                return getRandomLeaveMessage(playerName);
            case "GROUP":
                return getGroupLeaveMessage(playerName);
            default:
                return null;
        }
    }

    private String getRandomJoinMessage(String playerName) {
        return ColorSystem.colorize(getRandomMessage(plugin.getConfig().getStringList("Join-Leave.Random-Messages.Join"), playerName));
    }

    private String getRandomLeaveMessage(String playerName) {
        return ColorSystem.colorize(getRandomMessage(plugin.getConfig().getStringList("Join-Leave.Random-Messages.Leave"), playerName));
    }

    private String getRandomMessage(List<String> messages, String playerName) {
        if (messages != null && !messages.isEmpty()) {
            // Math.random() lies in the range [0, 1), so the truncated product stays between 0 and
            // size minus one; with four messages, 0.8 gives 3.2, which becomes index 3.
            int randomIndex = (int) (Math.random() * messages.size());
            return messages.get(randomIndex).replace("[PlayerName]", playerName);
        }
        // A null or empty list yields null, and processPlaceholders passes that null straight
        // back.
        return null;
    }

    private String getGroupJoinMessage(String playerName) {
        for (String key : plugin.getConfig().getConfigurationSection("Join-Leave.Group-Messages").getKeys(false)) {
            String permission = plugin.getConfig().getString("Join-Leave.Group-Messages." + key + ".Permission");
            // The player is looked up by name on the server, so this only works while that player
            // is online.
            if (plugin.getServer().getPlayer(playerName).hasPermission(permission)) {
                return ColorSystem.colorize(plugin.getConfig().getString("Join-Leave.Group-Messages." + key + ".Join")
                        .replace("[PlayerName]", playerName));
            }
        }
        return null;
    }

    /**
     * Matches groups in the same order as getGroupJoinMessage but reads each group's Leave text,
     * so both tests pick the same group for a given player.
     */
    private String getGroupLeaveMessage(String playerName) {
        for (String key : plugin.getConfig().getConfigurationSection("Join-Leave.Group-Messages").getKeys(false)) {
            String permission = plugin.getConfig().getString("Join-Leave.Group-Messages." + key + ".Permission");
            if (plugin.getServer().getPlayer(playerName).hasPermission(permission)) {
                return ColorSystem.colorize(plugin.getConfig().getString("Join-Leave.Group-Messages." + key + ".Leave")
                        .replace("[PlayerName]", playerName));
            }
        }
        return null;
    }

    private String processPlaceholders(Player player, String text) {
        // Returning null unchanged lets callers hand absent config values through without a
        // separate check.
        if (text == null) return null;
        text = ColorSystem.colorize(text);
        text = text.replace("[PlayerName]", player.getName());
        // Uses the flag captured at construction rather than asking the plugin manager on every
        // call.
        if (placeholderAPIEnabled) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return text;
    }
}
