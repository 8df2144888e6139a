/*
 * Keeps two YAML files from the plugin's data folder, new_messages.yml and config.yml, each copied
 * from the bundled default when missing and then loaded into its own YamlConfiguration. It reads
 * strings from the messages file and can add the Sound-Settings section to config.yml. These
 * objects are separate from JavaPlugin.getConfig, which JoinSystem reads.
 */
package eu.fenvilix.mrJoinMessages;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessagesConfig {

    private final File messagesFile;
    private final File configFile;
    private final YamlConfiguration messagesConfig;
    private final YamlConfiguration configConfig;

    public MessagesConfig() {
        MrJoinMessages plugin = MrJoinMessages.getInstance();
        this.messagesFile = new File(plugin.getDataFolder(), "new_messages.yml");
        this.configFile = new File(plugin.getDataFolder(), "config.yml");

        if (!messagesFile.exists()) {
            plugin.saveResource("new_messages.yml", false);
        }

        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
        }

        this.messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        this.configConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    /**
     * Reloads both files into the existing objects. Parse or I/O failures are only printed, so the
     * caller continues.
     */
    public void loadConfig() {
        try {
            messagesConfig.load(messagesFile);
            configConfig.load(configFile);
        } catch (InvalidConfigurationException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both files are saved in one try block, so an IOException on the messages file skips saving
     * config.yml.
     */
    public void saveConfig() {
        try {
            messagesConfig.save(messagesFile);
            configConfig.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only new_messages.yml, never config.yml.
     */
    public String getString(String path) {
        return messagesConfig.getString(path);
    }

    /**
     * Acts only when the whole section is absent; an existing section that lacks PITCH or VOLUME
     * is left as it is. Saving rewrites both files.
     */
    public void addMissingSection() {
        // Add sound-settings
        if (!configConfig.contains("Sound-Settings")) {
            configConfig.createSection("Sound-Settings");
            configConfig.set("Sound-Settings.PITCH", 1.0);
            configConfig.set("Sound-Settings.VOLUME", 1.0);
            saveConfig();
        }
    }
}
