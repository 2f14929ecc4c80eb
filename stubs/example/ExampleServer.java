// Stand-in for a Minecraft server: the README's example server. It does the host's part and no more:
// online players named by the arguments ("name" or "name:op"), the Essentials stand-in, the plugin
// loaded from the plugin.yml on the class path, then lines "<sender> <text>" read from standard input.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.earth2me.essentials.Essentials;

public class ExampleServer implements Server {
	private final PrintStream out;
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	/**
	 * The console is a Player here, unlike Bukkit, whose console sender is not a Player.
	 */
	private final Player console = new OnlinePlayer("console", true);

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%n");
		ExampleServer server = new ExampleServer(new File("plugins"), new PrintStream(System.out, true, "UTF-8"), args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null; line = in.readLine())
			server.type(line);
	}

	/** Starts the server with the Essentials stand-in, then the plugin described by plugin.yml. */
	public ExampleServer(File pluginsFolder, PrintStream out, String... playerNames) throws Exception {
		this.out = out;
		this.pluginsFolder = pluginsFolder;
		for(String name : playerNames) {
			String[] parts = name.split(":");
			players.put(parts[0].toLowerCase(), new OnlinePlayer(parts[0], name.endsWith(":op")));
		}
		Bukkit.setServer(this);
		enable(new Essentials(), "Essentials", new Yaml().load("mute: {usage: /<command> <player> <seconds>}"));
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		enable(plugin, (String) description.get("name"), (Map<String, Map<String, String>>) description.get("commands"));
	}

	private void enable(JavaPlugin plugin, String name, Map<String, Map<String, String>> pluginCommands) {
		plugin.init(this, name, new File(pluginsFolder, name));
		for(Map.Entry<String, Map<String, String>> command : pluginCommands.entrySet())
			commands.put(command.getKey(), new Command(plugin, command.getValue().get("usage")));
		pluginManager.enablePlugin(plugin);
	}

	/** One line of input: "<sender> /<command>" or "<player> <chat message>". */
	public void type(String line) {
		String[] parts = line.split(" ", 2);
		Player sender = parts[0].equalsIgnoreCase("console") ? console : players.get(parts[0].toLowerCase());
		String text = parts.length > 1 ? parts[1] : "";
		if(sender == null) {
			out.println("No such player: " + parts[0]);
		} else if(text.startsWith("/")) {
			dispatchCommand(sender, text.substring(1));
		} else {
			// The chat event runs on the caller's thread, unlike Bukkit, which usually fires it
			// off the main thread.
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(sender, text);
			pluginManager.callEvent(event);
			if(!event.isCancelled())
				out.println("<" + sender.getName() + "> " + event.getMessage());
		}
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.split(" ");
		Command command = commands.get(parts[0].toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		if(!command.getPlugin().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length)))
			sender.sendMessage(command.getUsage().replace("<command>", parts[0]));
		return true;
	}

	@Override
	public void broadcastMessage(String message) {
		for(Player player : players.values())
			player.sendMessage(message);
		console.sendMessage(message);
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** An online player, or the console; operators hold every permission, other players none. */
	private class OnlinePlayer implements Player {
		private final String name;
		private final boolean op;

		OnlinePlayer(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isOp() {
			return op;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Any permission follows op alone, unlike Bukkit, which checks each permission's
			// grants and defaults.
			return op;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}
	}
}
