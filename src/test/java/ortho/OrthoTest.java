/*
 * Drives the plugin end to end through the example server: each test starts a server over a fresh
 * plugins folder with players alice and Bob and the operator admin, types command and chat lines,
 * and checks the printed output and the YAML files in the plugin's data folder. Chat that gets
 * through prints as "<name> text" and messages to a sender as "[name] text". Settings change only
 * through config(), which edits config.yml and then runs /ortho reload.
 */
package ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.ExampleServer;

/** Runs the plugin in the example server, typing what a server owner and players would. */
public class OrthoTest {
	/**
	 * A new empty folder for each test, so every test starts from the default files.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ExampleServer server;

	@Before
	public void start() throws Exception {
		// The blacklist is static and so outlives a server; without clearing it, a word
		// blacklisted in one test would still mute in the next.
		Ortho.blacklisted.clear();
		// The ":op" suffix makes admin an operator, and operators hold every permission.
		server = new ExampleServer(plugins.getRoot(), new PrintStream(out, true, "UTF-8"), "alice", "Bob", "admin:op");
	}

	/** Types the lines and returns what the server printed. */
	private String type(String... lines) throws Exception {
		// Cleared first so the result holds only this call's output.
		out.reset();
		for(String line : lines)
			server.type(line);
		return out.toString("UTF-8");
	}

	/**
	 * ExampleServer gives each plugin a data folder named after it under the plugins root.
	 */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(plugins.getRoot(), "Ortho/" + name).toPath()), "UTF-8");
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(plugins.getRoot(), "Ortho/" + name).toPath(), text.getBytes("UTF-8"));
	}

	/** Edits config.yml and reloads it. */
	private void config(String from, String to) throws Exception {
		// A plain text replace: if from is not in the file, nothing changes and the reload rereads
		// the same settings.
		write("config.yml", read("config.yml").replace(from, to));
		type("console /ortho reload");
	}

	@Test
	public void startCreatesDefaultsAndKeepsWordLists() throws Exception {
		assertTrue(read("config.yml").contains("lower_messages: true"));
		assertEquals("words: {}\nsentences: {}\nblacklisted: []\n", read("ortho.yml"));
		write("ortho.yml", "words: {teh: the}\n");
		// A second server over the same folder: the saved ortho.yml must be read back, not
		// replaced by defaults.
		start();
		assertEquals("<alice> The cat\n", type("alice teh cat"));
	}

	@Test
	public void helpForOperatorsOnly() throws Exception {
		assertTrue(type("console /ortho").contains("[console] §2§lOrtho-R - §dHelp menu\n"));
		assertTrue(type("admin /ortho help").contains("[admin] §5§l> §e/ortho s add <word> <sentence>\n"));
		assertEquals("[alice] §cYou don't have the permission to do that !\n", type("alice /ortho help"));
	}

	@Test
	public void reloadReadsConfig() throws Exception {
		// With lower_messages on, the rest of the line is lowercased and the first letter
		// capitalised: "hello World" gives "Hello world".
		assertEquals("<alice> Hello world\n", type("alice hello World"));
		config("lower_messages: true", "lower_messages: false");
		assertEquals("<alice> Hello World\n", type("alice hello World"));
	}

	@Test
	public void wordAddAndRemove() throws Exception {
		assertEquals("[admin] §aSuccessfully added §eteh §b-> §cthe\n", type("admin /ortho w add TEH the"));
		assertTrue(read("ortho.yml").contains("teh: the"));
		assertEquals("<alice> I saw the cat\n", type("alice i saw teh cat"));
		type("admin /ortho w remove teh");
		assertEquals("<alice> I saw teh cat\n", type("alice i saw teh cat"));
	}

	@Test
	public void sentenceAddAndRemove() throws Exception {
		type("admin /ortho s add gg Good Game everyone");
		// Only the leading gg is replaced, and the sentence keeps its capitals.
		assertEquals("<alice> Good Game everyone all gg\n", type("alice gg all gg"));
		type("admin /ortho s remove gg");
		assertEquals("<alice> Gg all\n", type("alice gg all"));
	}

	@Test
	public void blacklistMutesUntilRemoved() throws Exception {
		type("admin /ortho b add DARN");
		assertTrue(read("ortho.yml").contains("- darn"));
		// The § code in front of the word must not stop the match.
		String muted = type("alice oh §Adarn");
		assertFalse(muted.contains("<alice>"));
		assertTrue(muted.contains("[alice] §cYou've been muted for saying §l'§adarn' !\n"));
		// This line comes from the Essentials mute command, which the plugin runs as the console
		// with 300 seconds.
		assertTrue(muted.contains("[console] alice is muted for 300 seconds\n"));
		// A zero-second mute ends at once, so later lines are checked again.
		type("console /mute alice 0", "admin /ortho b remove darn");
		assertEquals("<alice> Oh darn\n", type("alice oh darn"));
	}

	@Test
	public void chatCorrection() throws Exception {
		type("admin /ortho w add u you");
		// The double space collapses, HI becomes Hi, and bob takes the online player's spelling
		// Bob.
		assertEquals("<alice> Hi Bob how are you\n", type("alice HI  bob how are u"));
	}

	@Test
	public void muteGrowsAndSkipsOperatorsAndMuted() throws Exception {
		type("admin /ortho b add darn");
		assertTrue(type("alice darn").contains("muted for 300 seconds"));
		// While alice is muted, her line is neither checked nor blocked.
		assertEquals("<alice> Darn\n", type("alice darn"));
		// The mute grows with each offence, 300 then 1800, and stays at 7200.
		assertTrue(type("console /mute alice 0", "alice darn").contains("muted for 1800 seconds"));
		assertTrue(type("console /mute alice 0", "alice darn").contains("muted for 7200 seconds"));
		assertTrue(type("console /mute alice 0", "alice darn").contains("muted for 7200 seconds"));
		// Operators are neither muted nor corrected.
		assertEquals("<admin> darn\n", type("admin darn"));
	}

	@Test
	public void muteNoticeToOperatorsOrEveryone() throws Exception {
		String notice = "§5[§b§lOrtho§5] §ealice §7has been muted for vulgarity.\n";
		String opsOnly = type("admin /ortho b add darn", "alice darn");
		assertTrue(opsOnly.contains("[admin] " + notice));
		assertFalse(opsOnly.contains("[Bob] " + notice));
		config("broadcast_on_mute: false", "broadcast_on_mute: true");
		assertTrue(type("console /mute alice 0", "alice darn").contains("[Bob] " + notice));
	}

	@Test
	public void commandErrors() throws Exception {
		String usage = "[admin] /ortho <w|s|b> <add|remove> <word> [correction or sentence]\n";
		type("admin /ortho w add teh the");
		assertEquals("[admin] §cWord already added\n" + usage, type("admin /ortho w add teh thee"));
		assertEquals("[admin] §cUnknown word\n" + usage, type("admin /ortho b remove nope"));
		assertEquals("[admin] §cUsage : /ortho s remove <word>\n", type("admin /ortho s remove"));
	}

	@Test
	public void correctionRules() throws Exception {
		type("admin /ortho w add teh the");
		// "teh.cat" is one word and stays; "so" after ". " and "it" after "..." are capitalised.
		assertEquals("<alice> Teh.cat is the end. So ... It ends\n", type("alice teh.cat is teh end. so ... it ends"));
		assertEquals("<admin> teh end\n", type("admin teh end"));
		config("lower_messages: true", "lower_messages: false");
		// With lowercasing off, capitals stay, yet the double space still collapses.
		assertEquals("<alice> The CAT OK\n", type("alice teh  CAT OK"));
		assertEquals("<alice> The cat is OK. So it ends\n", type("alice teh cat is OK. so it ends"));
	}
}
