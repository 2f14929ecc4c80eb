/*
 * Filters and rewrites player chat using word lists kept in ortho.yml in the plugin data folder.
 * The /ortho command edits three sections of that file: words (single-word corrections), sentences
 * (a key word expanded into a whole text) and blacklisted (a list of words that triggers a mute).
 * Every command and every chat check reads the file from disk again, so an edit applies to the
 * next message. The listener calls anyVulgarity before correct, and both rely on the static
 * handles that onEnable sets.
 */
package ortho;

import com.earth2me.essentials.IEssentials;
import com.earth2me.essentials.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Ortho extends JavaPlugin {
	/**
	 * Static handles filled by onEnable and read by the static chat methods; they stay null until
	 * the plugin is enabled.
	 */
	public static Ortho i;
	public static transient IEssentials ess;
	static CommandSender cs;
	static Logger log;
	static File orthoFile = null;
	static String prefix = "§5[§b§lOrtho§5]";
	static String managePerm = "ortho.manage";
	static String bypassMutePerm = "ortho.bypass.mute";
	static String bypassCorrectionsPerm = "ortho.bypass.corrections";
	/**
	 * Offence count per lower-cased player name. It is held only in memory, so it starts empty on
	 * each server start and is never lowered.
	 */
	public static Map<String, Integer> blacklisted = new HashMap<String, Integer>();

	@Override
	public void onEnable() {
		Ortho.i = this;
		Ortho.log = this.getLogger();
		Ortho.cs = Ortho.i.getServer().getConsoleSender();

		// Writes the bundled config.yml if it is absent. Its options (caps_first_letter,
		// lower_messages, broadcast_on_mute, notice_op and the mute durations) are read again on
		// each chat message.
		this.saveDefaultConfig();
		
		// The plugin is looked up by name and cast; anyVulgarity uses this handle to read a
		// player's mute state.
		ess = (IEssentials) Bukkit.getPluginManager().
                getPlugin("Essentials");
		
		Ortho.orthoFile = new File(this.getDataFolder(), "ortho.yml");
		Bukkit.getPluginManager().registerEvents(new OrthoListener(), this);
		
		// Copies the bundled ortho.yml only when no file exists, so existing word lists are not
		// overwritten.
		if(!Ortho.orthoFile.exists())
		{
			Ortho.log.info("Creating a new ortho file");
			this.saveResource("ortho.yml", false);
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(label.equalsIgnoreCase("ortho")) {
			if(sender.hasPermission(Ortho.managePerm)) {
				if(args.length == 0) {
					help(sender);
				} else if(args.length == 1) {
					if(args[0].equalsIgnoreCase("help")) {
						help(sender);
					} else if(args[0].equalsIgnoreCase("reload")) {
						// Reloads only config.yml; ortho.yml needs no reload because it is read
						// from disk on each use.
						this.reloadConfig();
						sender.sendMessage(Ortho.prefix + " ~ Reloaded");
					}
				} else if(args.length > 1) {
					// Each edit works on a fresh copy of ortho.yml and writes it back only when
					// mustSave is set, so help output, usage errors and rejected duplicates leave
					// the file untouched.
					FileConfiguration orthoFC = YamlConfiguration.loadConfiguration(Ortho.orthoFile);
					boolean mustSave = false;
					if(args[0].equalsIgnoreCase("w")) {
						if(args[1].equalsIgnoreCase("add")) {
							if(args.length == 4) {
								String wrongWord = args[2].toLowerCase();
								if(orthoFC.contains("words." + wrongWord)) {
									sender.sendMessage("§cWord already added");
									// Returning false makes Bukkit also print the command's usage
									// text after the error message.
									return false;
								}
								String toReplace = args[3].toLowerCase();
								orthoFC.set("words." + wrongWord, toReplace);
								mustSave = true;
								sender.sendMessage("§aSuccessfully added §e" + wrongWord + " §b-> §c" + toReplace);
							} else {
								sender.sendMessage("§cUsage : /ortho w add <word> <correction>");
							}
						} else if(args[1].equalsIgnoreCase("remove")) {
							if(args.length == 3) {
								String wrongWord = args[2].toLowerCase();
								if(!orthoFC.contains("words." + wrongWord)) {
									sender.sendMessage("§cUnknown word");
									return false;
								}
								orthoFC.set("words." + wrongWord, null);
								mustSave = true;
								sender.sendMessage("§eSuccessfully removed §e" + wrongWord);
							} else {
								sender.sendMessage("§cUsage : /ortho w remove <word>");
							}
						} else {
							help(sender);
						}
					} else if(args[0].equalsIgnoreCase("s")) {
						if(args[1].equalsIgnoreCase("add")) {
							if(args.length >= 4) {
								// The sentence is made of every argument after the word
								String[] partsPH = new String[args.length-3];
								for (int i = 3; i < args.length; i++) {
									partsPH[i-3] = args[i];
								}
								// For example, /ortho s add gg good game all stores sentences.gg
								// as "good game all"; only the key is lower-cased, and the
								// sentence keeps the casing it was typed with.
								String toReplace = StringUtils.join(partsPH, " ");
								String word = args[2].toLowerCase();
								if(orthoFC.contains("sentences." + word)) {
									sender.sendMessage("§cWord already added");
									return false;
								}
								orthoFC.set("sentences." + word, toReplace);
								mustSave = true;
								sender.sendMessage("§aSuccessfully added sentence §e" + word + " §b-> §c" + toReplace);
							} else {
								sender.sendMessage("§cUsage : /ortho s add <word> <sentence>");
							}
						} else if(args[1].equalsIgnoreCase("remove")) {
							if(args.length == 3) {
								String wrongWord = args[2].toLowerCase();
								if(!orthoFC.contains("sentences." + wrongWord)) {
									sender.sendMessage("§cUnknown word");
									return false;
								}
								orthoFC.set("sentences." + wrongWord, null);
								mustSave = true;
								sender.sendMessage("§eSuccessfully removed the sentence from §e" + wrongWord);
							} else {
								sender.sendMessage("§cUsage : /ortho s remove <word>");
							}
						} else {
							help(sender);
						}
					} else if(args[0].equalsIgnoreCase("b")) {
						if(args[1].equalsIgnoreCase("add")) {
							if(args.length == 3) {
								String wrongWord = args[2].toLowerCase();
								// getStringList gives an empty list when the section is missing,
								// so the first add creates the section.
								List<String> blackWords = orthoFC.getStringList("blacklisted");
								if(blackWords.contains(wrongWord)) {
									sender.sendMessage("§cWord already added");
									return false;
								}
								blackWords.add(wrongWord);
								orthoFC.set("blacklisted", blackWords);
								mustSave = true;
								sender.sendMessage("§aSuccessfully added blacklisted word : §e" + wrongWord);
							} else {
								sender.sendMessage("§cUsage : /ortho b add <word>");
							}
						} else if(args[1].equalsIgnoreCase("remove")) {
							if(args.length == 3) {
								String wrongWord = args[2].toLowerCase();
								List<String> blackWords = orthoFC.getStringList("blacklisted");
								if(!blackWords.contains(wrongWord)) {
									sender.sendMessage("§cUnknown word");
									return false;
								}
								// Removes by value, taking out the first matching entry.
								blackWords.remove(wrongWord);
								orthoFC.set("blacklisted", blackWords);
								mustSave = true;
								sender.sendMessage("§eSuccessfully removed §e" + wrongWord);
							} else {
								sender.sendMessage("§cUsage : /ortho b remove <word>");
							}
						} else {
							help(sender);
						}
					} else {
						help(sender);
					}
					if(mustSave) {
						try {
							orthoFC.save(Ortho.orthoFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				sender.sendMessage("§cYou don't have the permission to do that !");
			}
		}
		return true;
	}

	public static void help(CommandSender sender) {
		sender.sendMessage("§2§lOrtho-R - §dHelp menu");
		sender.sendMessage("§3§l> §e/ortho w add <word> <correction>");
		sender.sendMessage("§3§l> §e/ortho w remove <word> ");
		sender.sendMessage("§4§l> §e/ortho b add <black_word>");
		sender.sendMessage("§4§l> §e/ortho b remove <black_word> ");
		sender.sendMessage("§5§l> §e/ortho s add <word> <sentence>");
		sender.sendMessage("§5§l> §e/ortho s remove <word> ");
	}

	@SuppressWarnings("deprecation")
	public static boolean anyVulgarity(Player player, String message) {

		FileConfiguration orthoFC = YamlConfiguration.loadConfiguration(Ortho.orthoFile);
		List<String> blackWords = orthoFC.getStringList("blacklisted");

		String[] parts = message.split(" ");
		User user = ess.getUser(player);

		// Operators, holders of the bypass permission and players already muted in Essentials are
		// never flagged.
		if(player.isOp() || player.hasPermission(Ortho.bypassMutePerm) || user.isMuted())
			return false;

		for (int i = 0; i < parts.length; i++) {

			// Lower-casing before removeColor also turns upper-case colour codes such as §A into
			// lower-case ones that removeColor strips.
			parts[i] = parts[i].toLowerCase();
			String word = Ortho.removeColor(parts[i]);

			// Each whole space-separated token is compared, with its colour codes removed, to the
			// blacklisted entries; the first hit ends the scan.
			if(blackWords.contains(word.toLowerCase())) {
				// broadcast_on_mute takes precedence: ops are told one by one only when it is
				// false and notice_op is true.
				if(Ortho.i.getConfig().getBoolean("broadcast_on_mute")) {
					Bukkit.broadcastMessage(Ortho.prefix + " §e" + player.getName() + " §7has been muted for vulgarity.");
				} else if(Ortho.i.getConfig().getBoolean("notice_op")) {
					for(Player currentPlayer : Bukkit.getOnlinePlayers()) {
						if(currentPlayer.isOp())
							currentPlayer.sendMessage(Ortho.prefix + " §e" + player.getName() + " §7has been muted for vulgarity.");
					}
				}
				Ortho.log.info(player.getName() + " has been muted for vulgarity.");
				player.sendMessage("§cYou've been muted for saying §l'" + parts[i] + "' !");
				// The mute duration grows with each repeated offence
				int indexVulgarity = 0;
				String lowerName = player.getName().toLowerCase();
				if(Ortho.blacklisted.containsKey(lowerName)) {
					indexVulgarity = Ortho.blacklisted.get(lowerName);
				} else {
					Ortho.blacklisted.put(lowerName, 1);
				}
				// First offence: there is no entry, so the index is 0, the entry is set to 1 and
				// duration1 (default 5) is used. Second offence: the index is 1, the entry becomes
				// 2 and duration2 (default 30) is used. Every later offence: the index stays 2 and
				// duration3 (default 120) is used.
				int valueMute = 1;
				if(indexVulgarity == 0) {
					valueMute = Ortho.i.getConfig().getInt("mute.duration1", 5);
				} else if(indexVulgarity == 1) {
					valueMute = Ortho.i.getConfig().getInt("mute.duration2", 30);
					Ortho.blacklisted.remove(lowerName);
					Ortho.blacklisted.put(lowerName, 2);
				} else if(indexVulgarity == 2) {
					valueMute = Ortho.i.getConfig().getInt("mute.duration3", 120);
				}
				// Scaled by 60 before dispatch, so the default first value of 5 is sent as "mute
				// <name> 300".
				valueMute = valueMute * 60;
				// Runs as the console sender stored in onEnable; returning true makes the listener
				// cancel the chat message.
				Ortho.i.getServer().dispatchCommand(Ortho.cs, "mute " + player.getName() + " " + valueMute);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an online player's name in its own casing when the token matches a non-op player's
	 * name ignoring case, and otherwise returns the token unchanged. For example, bob becomes Bob
	 * while Bob is online.
	 */
	private static String checkForPlayers(String mot) {
		Player[] joueursEnLigne = Ortho.i.getServer().getOnlinePlayers();
		for (int j = 0; j < joueursEnLigne.length; j++) {
			if(mot.equalsIgnoreCase(joueursEnLigne[j].getName()) && !joueursEnLigne[j].isOp()) {
				return joueursEnLigne[j].getName();
			}
		}
		return mot;
	}

	public static String correct(Player player, String message) {
		// lesPhInPhrase records the sentence keys already expanded in this message; maPhrase
		// collects the output tokens, which are joined with single spaces at the end.
		List<String> lesPhInPhrase = new ArrayList<String>();
		List<String> maPhrase = new ArrayList<String>();
		FileConfiguration orthoFC = YamlConfiguration.loadConfiguration(Ortho.orthoFile);
		String[] parts = message.split(" ");

		if(player.hasPermission(Ortho.bypassCorrectionsPerm)) {
			return message;
		}

		// maj marks that the next token should get a capital. It starts true and is set again
		// after a token that is "?" or that ends with a period.
		boolean maj = true, ajout = true;
		for (int i = 0; i < parts.length; i++) {
			ajout = true;
			// debut keeps whether this token began a sentence, because maj has already been
			// cleared by the time lower_messages restores the original casing.
			boolean debut = maj;
			String originalWord = parts[i];
			parts[i] = parts[i].toLowerCase();
			// Tokens that contain a period, and empty tokens from repeated spaces, skip the
			// dictionary lookup.
			if(!parts[i].contains(".") && !parts[i].equals("")) {
			// A sentence key is replaced by its whole sentence at most once per message. Later
			// repeats of the same key are not replaced: ajout stays true, so they stay as the plain
			// word.
			if(orthoFC.contains("sentences." + parts[i])) {
				if(!lesPhInPhrase.contains(parts[i])) {
					maPhrase.add(orthoFC.getString("sentences." + parts[i]));
					lesPhInPhrase.add(parts[i]);
					ajout = false;
				}
			} else if(orthoFC.contains("words." + parts[i])) {
				parts[i] = orthoFC.getString("words." + (parts[i]));
			}
			}
			
			// The empty catch covers an empty token, where charAt(0) throws; such tokens are left
			// out when the output is built.
			try {
				// Example with words.teh set to "the" and the message "teh cat. hi": teh becomes
				// "the" and then "The", and maj is cleared. "cat." ends with a period, so maj is
				// set again, and hi becomes "Hi". The result is "The cat. Hi".
				if(maj && !parts[i].equals(".") && Ortho.i.getConfig().getBoolean("caps_first_letter", true)) {
					parts[i] = parts[i].toUpperCase().charAt(0) + parts[i].toLowerCase().substring(1);
					maj = false;
				}
				if(parts[i].equals("?") || parts[i].equals(".") || parts[i].endsWith(".")) {
					maj = true;
				}
				if(i < parts.length-1 && parts[i+1].contains(".")) {
					if(parts[i+1].matches("^[.]+")) {
						maj = true;
					}
				}
			} catch(Exception e) { }

			parts[i] = checkForPlayers(parts[i]);
			
			// With lower_messages false, a token whose letters were not changed (equal ignoring
			// case) gets the player's own casing back, so only tokens that a correction changed
			// keep their new form.
			if(!Ortho.i.getConfig().getBoolean("lower_messages", true) 
					&& !originalWord.equals("") && originalWord.equalsIgnoreCase(parts[i])) 
			{
				parts[i] = originalWord;
				// Only the first word of a sentence gets its capital back.
				if(debut && Ortho.i.getConfig().getBoolean("caps_first_letter", true)) {
					parts[i] = parts[i].toUpperCase().charAt(0) + parts[i].substring(1);
				}
			}
			
			// A sentence expansion was already added with ajout set to false, so it is skipped
			// here, as are empty tokens.
			if(ajout && !parts[i].equals("")) {
				maPhrase.add(parts[i]);
			}
		}
		message = StringUtils.join(maPhrase, " ");
		return message;
	}
	
	/**
	 * Strips § followed by a digit, a to f, or k to o, one code at a time. Codes with an
	 * upper-case letter stay unless the text was lower-cased first, as anyVulgarity does.
	 */
	public static String removeColor(String text) {
		text = StringUtils.replace(text, "§0", "");
		text = StringUtils.replace(text, "§1", "");
		text = StringUtils.replace(text, "§2", "");
		text = StringUtils.replace(text, "§3", "");
		text = StringUtils.replace(text, "§4", "");
		text = StringUtils.replace(text, "§5", "");
		text = StringUtils.replace(text, "§6", "");
		text = StringUtils.replace(text, "§7", "");
		text = StringUtils.replace(text, "§8", "");
		text = StringUtils.replace(text, "§9", "");
		text = StringUtils.replace(text, "§a", "");
		text = StringUtils.replace(text, "§b", "");
		text = StringUtils.replace(text, "§c", "");
		text = StringUtils.replace(text, "§d", "");
		text = StringUtils.replace(text, "§e", "");
		text = StringUtils.replace(text, "§f", "");
		text = StringUtils.replace(text, "§k", "");
		text = StringUtils.replace(text, "§l", "");
		text = StringUtils.replace(text, "§m", "");
		text = StringUtils.replace(text, "§n", "");
		text = StringUtils.replace(text, "§o", "");
		return text;
	}
}
