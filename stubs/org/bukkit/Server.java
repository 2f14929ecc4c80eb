// Stand-in for the Bukkit API: the server a plugin runs in, implemented by example.ExampleServer.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	CommandSender getConsoleSender();

	Player[] getOnlinePlayers();

	PluginManager getPluginManager();

	/** Runs a command line, without its slash, as the sender. */
	boolean dispatchCommand(CommandSender sender, String commandLine);

	/** Sends the message to every online player and the console. */
	void broadcastMessage(String message);
}
