/*
 * Runs each chat message through the blacklist check first and cancels it on a hit; otherwise it
 * replaces the message with its corrected form.
 */
package ortho;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class OrthoListener implements Listener {
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		String message = e.getMessage();
		
		if(Ortho.anyVulgarity(e.getPlayer(), message)) {
			e.setCancelled(true);
			return;
		}
		
		message = Ortho.correct(e.getPlayer(), message);
		e.setMessage(message);
	}
}
