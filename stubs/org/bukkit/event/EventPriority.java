// Stand-in for the Bukkit API: the order of listeners (the stand-in has one listener and keeps no order).
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Only two of Bukkit's six priorities.
	 */
	NORMAL, HIGH
}
