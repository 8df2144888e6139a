/*
 * Plugin entry point. On enable it starts an asynchronous update check, makes sure the default
 * config and message files exist, loads MessagesConfig and adds missing sound settings, prints a
 * banner, registers JoinSystem and sets the executor for the mjm command. All of these steps share
 * one try block, so an exception in any step skips the steps after it and is reported to the
 * console. The update check reads a page, finds the newest MrJoinMessages-x.y.jar name in it and
 * compares that with the version taken from PLUGIN_FILE_NAME. getInstance lets MessagesConfig
 * reach the plugin.
 */
package eu.fenvilix.mrJoinMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class MrJoinMessages extends JavaPlugin {

    /**
     * The system property mrjoinmessages.download-url, read in checkForUpdates, overrides this
     * page address.
     */
    private static final String DOWNLOAD_URL = "https://fastdl.updates.example/";
    /**
     * The local version for the update check comes from this name, giving "3.1".
     */
    private static final String PLUGIN_FILE_NAME = "MrJoinMessages-3.1.jar";
    private MessagesConfig messagesConfig;

    @Override
    public void onEnable() {

        try {
            // Returns at once because the work is scheduled asynchronously; its console output can
            // appear after the banner.
            checkForUpdates();

            saveDefaultConfig();
            saveDefaultMessages();

            // Must run after the default files are copied. The constructor already loads both
            // files, and loadConfig loads them again.
            messagesConfig = new MessagesConfig();
            messagesConfig.loadConfig();

            messagesConfig.addMissingSection();

            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("{#FB0000}"));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l::::    ::::  ::::::::::: ::::    ::::"));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l+:+:+: :+:+:+     :+:     +:+:+: :+:+:+ "));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l+:+ +:+:+ +:+     +:+     +:+ +:+:+ +:+ "));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l+#+  +:+  +#+     +#+     +#+  +:+  +#+ "));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l+#+       +#+     +#+     +#+       +#+ "));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l#+#       #+# #+# #+#     #+#       #+# "));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l###       ###  #####      ###       ### "));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&l"));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &aPlugin has ben succesfully loaded!"));
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("{#FB0000}"));

            File dataFolder = getDataFolder();
            if (!dataFolder.exists()) {
                dataFolder.mkdir();
            }

            // JoinSystem reads its Enabled flags here, once, for as long as the listener stays
            // registered.
            getServer().getPluginManager().registerEvents(new JoinSystem(this), this);

            // getCommand returns null when mjm is not declared in plugin.yml, and the resulting
            // exception lands in the catch below.
            getCommand("mjm").setExecutor(new MrJoinMessagesCommand(this));
        } catch (Exception e) {
            // Odeslání zprávy do konzole
            Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&cError during plugin initialization: " + e.getMessage()));
            // A null exception message is printed as the text "null".
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &cPlugin has been disabled."));
    }

    /**
     * The existence check avoids calling saveResource for a file that is already present.
     */
    private void saveDefaultMessages() {
        File messagesFile = new File(getDataFolder(), "new_messages.yml");
        if (!messagesFile.exists()) {
            saveResource("new_messages.yml", false);
        }
    }

    private void checkForUpdates() {
        // Runs off the main thread. The whole response is joined into one string with its line
        // breaks dropped.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                URL url = new URL(System.getProperty("mrjoinmessages.download-url", DOWNLOAD_URL));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Ensure to close the connection properly
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    // Assuming the HTML contains version info
                    String version = getVersionFromFileName(PLUGIN_FILE_NAME);
                    // Returns an empty string when no file name matches, so the message below then
                    // shows no version number.
                    String newVersion = extractVersionFromResponse(response.toString());
                    // Up to date when the page names this version and no file of a newer one.
                    if (response.toString().contains(version) && (newVersion.isEmpty() || compareVersions(newVersion, version) <= 0)) {
                        Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &aYou are running the latest version of the plugin."));
                    } else {
                        Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&8[&aMrJoinMessages&8] &eNew version " + newVersion + " is available at https://fastdl.updates.example/plugins/mrjoinmessages"));
                    }
                } finally {
                    // Runs after the reader is closed, whether or not reading succeeded.
                    connection.disconnect();
                }
            } catch (IOException e) {
                Bukkit.getServer().getConsoleSender().sendMessage(ColorSystem.colorize("&cError checking for updates: " + e.getMessage()));
                e.printStackTrace();
            }
        });
    }

    /**
     * Captures only two dot-separated number groups, e.g. "MrJoinMessages-3.1.jar" gives "3.1".
     * Of several file names on the page, the newest version is returned.
     */
    private String extractVersionFromResponse(String response) {
        // Define the regex pattern to match the version number
        Pattern pattern = Pattern.compile("MrJoinMessages-(\\d+\\.\\d+).jar");

        // Create a matcher with the pattern and the response string
        Matcher matcher = pattern.matcher(response);

        // Keep the newest captured version; an empty string if no match is found
        String newest = "";
        // For example, a page naming 3.2 and then 3.10 first keeps "3.2"; then
        // compareVersions("3.10", "3.2") is positive, so "3.10" is kept.
        while (matcher.find()) {
            if (newest.isEmpty() || compareVersions(matcher.group(1), newest) > 0) {
                newest = matcher.group(1);
            }
        }
        return newest;
    }

    /** Compares dot-separated version numbers part by part, so "3.10" is newer than "3.2". */
    private int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            // For "3.10" against "3.2": 3 equals 3, then 10 against 2 gives a positive result.
            int difference = Integer.compare(i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0, i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private String getVersionFromFileName(String fileName) {
        // Example: "MrJoinMessages-3.1.jar"
        String[] parts = fileName.split("-");
        // Only the text between the first and second hyphens is used.
        if (parts.length >= 2) {
            String versionWithExtension = parts[1]; // "3.1.jar"
            // Cutting at the last dot drops only the extension, so "3.1.2.jar" would keep "3.1.2".
            int extensionIndex = versionWithExtension.lastIndexOf('.');
            if (extensionIndex != -1) {
                return versionWithExtension.substring(0, extensionIndex); // "3.1"
            }
        }
        // An empty result makes the contains check in checkForUpdates always true, so the outcome
        // then depends only on newVersion.
        return "";
    }

    /**
     * Null until onEnable has constructed the MessagesConfig.
     */
    public MessagesConfig getMessagesConfig() {
        return messagesConfig;
    }

    public static MrJoinMessages getInstance() {
        // Returns the instance that Bukkit created for this plugin class.
        return JavaPlugin.getPlugin(MrJoinMessages.class);
    }
}
