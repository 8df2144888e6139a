/*
 * Reacts to players joining and leaving. On join it can replace the broadcast join message, play a
 * sound, show a title and, one second later, send the welcome lines; on quit it can replace the
 * leave message. Message and sound choice follow a mode string: NORMAL uses one fixed config
 * entry, RANDOM picks from a list, and GROUP takes the first group whose permission the player
 * holds. Every chosen text passes through processPlaceholders. The Enabled flags are read once in
 * the constructor, while mode, texts and sound settings are read from the plugin config on each
 * event.
 */
package eu.fenvilix.mrJoinMessages;

import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinSystem implements Listener {

    private final MrJoinMessages plugin;
    /**
     * These four flags are assigned only in the constructor, so later changes to the Enabled keys
     * do not reach an existing instance.
     */
    private boolean joinLeaveEnabled;
    private boolean welcomeMessageEnabled;
    private boolean welcomeTitlesEnabled;
    private boolean welcomeSoundsEnabled;
    /**
     * Guards the one call into PlaceholderAPI in processPlaceholders.
     */
    private boolean placeholderAPIEnabled;

    public JoinSystem(MrJoinMessages plugin) {
        this.plugin = plugin;
        // Initialize settings from config
        this.joinLeaveEnabled = plugin.getConfig().getBoolean("Join-Leave.Enabled", true);
        this.welcomeMessageEnabled = plugin.getConfig().getBoolean("Welcome-Message.Enabled", true);
        this.welcomeTitlesEnabled = plugin.getConfig().getBoolean("Welcome-Titles.Enabled", true);
        this.welcomeSoundsEnabled = plugin.getConfig().getBoolean("Welcome-Sounds.Enabled", true);
        // Checked once at construction, so PlaceholderAPI is noticed only if it is already present
        // at that point.
        this.placeholderAPIEnabled = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null; // Check if PlaceholderAPI is present
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();

        // Join-Leave messages
        if (joinLeaveEnabled) {
            String joinMessage = getJoinMessage(player);
            // Null means nothing was configured for the player: an unmatched mode, an empty random
            // list or no matching group. In that case the event keeps the server's own join
            // message.
            if (joinMessage != null) {
                event.setJoinMessage(joinMessage);
            }
        }

        // Play welcome sounds if enabled
        if (welcomeSoundsEnabled) {
            playWelcomeSound(player);
        }

        // Welcome message
        if (welcomeMessageEnabled) {
            // The lines are read when the task runs, 20 ticks after the join (one second at the
            // normal 20 ticks per second). A line already colorized in processPlaceholders is
            // colorized a second time before sending.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                List<String> welcomeMessages = plugin.getConfig().getStringList("Welcome-Message.Lines");
                for (String message : welcomeMessages) {
                    message = processPlaceholders(player, message);
                    player.sendMessage(ColorSystem.colorize(message));
                }
            }, 20L);
        }

        // Welcome Titles
        if (welcomeTitlesEnabled) {
            // Titles are sent at once, not delayed like the welcome lines.
            String title = processPlaceholders(player, plugin.getConfig().getString("Welcome-Titles.Title"));
            String subtitle = processPlaceholders(player, plugin.getConfig().getString("Welcome-Titles.Subtitle"));
            player.sendTitle(ColorSystem.colorize(title), ColorSystem.colorize(subtitle));
        }
    }

    /**
     * An unmatched Type leaves soundName null, and then nothing is played.
     */
    private void playWelcomeSound(Player player) {
        String soundName = null;
        String type = plugin.getConfig().getString("Welcome-Sounds.Type");

        switch (type) {
            case "NORMAL":
                soundName = plugin.getConfig().getString("Welcome-Sounds.Normal-Sound");
                break;
            case "RANDOM":
                List<String> randomSounds = plugin.getConfig().getStringList("Welcome-Sounds.Random-Sound");
                // nextInt(size) gives an index from 0 to size-1; for example, three sounds give 0,
                // 1 or 2. An empty list gives null.
                soundName = randomSounds.isEmpty() ? null : randomSounds.get(new Random().nextInt(randomSounds.size()));
                break;
            case "GROUP":
                soundName = getGroupSound(player);
                break;
        }

        if (soundName != null) {
            try {
                // The name must match a Sound constant exactly; a mismatch throws
                // IllegalArgumentException, which is caught below.
                Sound sound = Sound.valueOf(soundName);

                // Load pitch and volume from config
                float pitch = (float) plugin.getConfig().getDouble("Sound-Settings.PITCH", 1.0);
                float volume = (float) plugin.getConfig().getDouble("Sound-Settings.VOLUME", 1.0);

                // playSound takes volume before pitch, the reverse of the order they are read in.
                player.playSound(player.getLocation(), sound, volume, pitch);

            } catch (IllegalArgumentException e) {
                // Only the joining player sees this line, and it is not colorized.
                player.sendMessage("Invalid sound name: " + soundName);
            }
        }
    }

    /**
     * Walks only the direct children of the Group-Sound section (getKeys(false)) and returns the
     * Sound of the first group whose Permission the player holds. A player with several matching
     * permissions therefore gets the earliest group.
     */
    private String getGroupSound(Player player) {
        for (String group : plugin.getConfig().getConfigurationSection("Welcome-Sounds.Group-Sound").getKeys(false)) {
            String permission = plugin.getConfig().getString("Welcome-Sounds.Group-Sound." + group + ".Permission");
            if (player.hasPermission(permission)) {
                return plugin.getConfig().getString("Welcome-Sounds.Group-Sound." + group + ".Sound");
            }
        }
        return null;
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event) {

        Player player = event.getPlayer();

        // Uses the same joinLeaveEnabled flag as the join handler; a null message leaves the
        // server's default quit message.
        if (joinLeaveEnabled) {
            String leaveMessage = getLeaveMessage(player);
            if (leaveMessage != null) {
                event.setQuitMessage(leaveMessage);
            }
        }
    }

    /**
     * Reads the same Join-Leave.Type as getLeaveMessage, so join and leave always share one mode.
     * For example, NORMAL with the Join text "[PlayerName] joined" becomes "Steve joined" for
     * player Steve.
     */
    private String getJoinMessage(Player player) {
        String message = null;
        String type = plugin.getConfig().getString("Join-Leave.Type");

        switch (type) {
            case "NORMAL":
                message = plugin.getConfig().getString("Join-Leave.Normal-Messages.Join");
                break;
            case "RANDOM":
                message = getRandomMessage(plugin.getConfig().getStringList("Join-Leave.Random-Messages.Join"));
                break;
            case "GROUP":
                message = getGroupJoinMessage(player);
                break;
        }

        return processPlaceholders(player, message);
    }

    /**
     * Mirrors getJoinMessage but reads the Leave keys and the Leave entry of the matched group.
     */
    private String getLeaveMessage(Player player) {
        String message = null;
        String type = plugin.getConfig().getString("Join-Leave.Type");

        switch (type) {
            case "NORMAL":
                message = plugin.getConfig().getString("Join-Leave.Normal-Messages.Leave");
                break;
            case "RANDOM":
                message = getRandomMessage(plugin.getConfig().getStringList("Join-Leave.Random-Messages.Leave"));
                break;
            case "GROUP":
                message = getGroupLeaveMessage(player);
                break;
        }

        return processPlaceholders(player, message);
    }

    /**
     * Each call creates a new Random; an empty list yields null, so the event keeps its default
     * message.
     */
    private String getRandomMessage(List<String> messages) {
        return messages.isEmpty() ? null : messages.get(new Random().nextInt(messages.size()));
    }

    /**
     * Join and leave share one Group-Messages section, so a group's single Permission picks both
     * its Join and its Leave text; the first matching group wins.
     */
    private String getGroupJoinMessage(Player player) {
        for (String group : plugin.getConfig().getConfigurationSection("Join-Leave.Group-Messages").getKeys(false)) {
            String permission = plugin.getConfig().getString("Join-Leave.Group-Messages." + group + ".Permission");
            if (player.hasPermission(permission)) {
                return plugin.getConfig().getString("Join-Leave.Group-Messages." + group + ".Join");
            }
        }
        return null;
    }

    private String getGroupLeaveMessage(Player player) {
        for (String group : plugin.getConfig().getConfigurationSection("Join-Leave.Group-Messages").getKeys(false)) {
            String permission = plugin.getConfig().getString("Join-Leave.Group-Messages." + group + ".Permission");
            if (player.hasPermission(permission)) {
                return plugin.getConfig().getString("Join-Leave.Group-Messages." + group + ".Leave");
            }
        }
        return null;
    }

    /**
     * Order matters: colorizing happens before the player name and PlaceholderAPI values are
     * inserted, so this step does not colorize those inserted values. A null input returns null,
     * which keeps the callers' null checks meaningful.
     */
    private String processPlaceholders(Player player, String text) {
        if (text == null) {
            return null;
        }

        text = ColorSystem.colorize(text);

        text = text.replace("[PlayerName]", player.getName());

        // Check for PlaceholderAPI presence
        if (placeholderAPIEnabled) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }

        return text;
    }
}
