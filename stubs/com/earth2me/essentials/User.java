// Stand-in for the Essentials plugin's API: a player's mute state.
package com.earth2me.essentials;

public class User {
	private long muteTimeout;

	public boolean isMuted() {
		return System.currentTimeMillis() < muteTimeout;
	}

	public void setMuteTimeout(long muteTimeout) {
		this.muteTimeout = muteTimeout;
	}
}
