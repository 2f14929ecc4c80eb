// Stand-in for the Essentials plugin: only the players' mute state and its command "mute <player> <seconds>".
package com.earth2me.essentials;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin implements IEssentials {
	private final Map<String, User> users = new HashMap<String, User>();

	@Override
	public User getUser(Player player) {
		return getUser(player.getName());
	}

	private User getUser(String name) {
		if(!users.containsKey(name.toLowerCase()))
			users.put(name.toLowerCase(), new User());
		return users.get(name.toLowerCase());
	}

	/** mute <player> <seconds>: the player is muted for that many seconds, 0 ending a mute. */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Bare seconds here; Essentials' own mute takes durations such as 10m.
		if(args.length != 2 || !args[1].matches("[0-9]+"))
			return false;
		getUser(args[0]).setMuteTimeout(System.currentTimeMillis() + Long.parseLong(args[1]) * 1000);
		sender.sendMessage(args[0] + " is muted for " + args[1] + " seconds");
		return true;
	}
}
