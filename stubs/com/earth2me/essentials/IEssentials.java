// Stand-in for the Essentials plugin's API (not served by any registry here): the players' Essentials data.
package com.earth2me.essentials;

import org.bukkit.entity.Player;

public interface IEssentials {
	/** Returns the same User for the same player each time. */
	User getUser(Player player);
}
