// Stand-in for the Bukkit API (stubs/): what the plug-in asks of the server; standin.StandInServer implements it.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /** The online player of that name, or null. */
    Player getPlayer(String name);
}
