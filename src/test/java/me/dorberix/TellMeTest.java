/*
 * Drives the TellMe plug-in end to end. Each test builds a fresh stub server in a temporary folder
 * through start and joins four players at fixed spots. It then sends chat lines and commands as
 * those players would, and checks the exact coloured lines each player or the console received.
 * Config changes go through editConfig, which rewrites the file on disk, so they take effect only
 * after a /tmr reload. The helper last gives the newest line a sender got, and sums of received
 * sizes prove who got nothing.
 */
package me.dorberix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs TellMe from the build on the stand-in server, as players and the console use it.
 */
class TellMeTest {
	/**
	 * JUnit gives each test its own empty folder, so the plugins folder and TellMe's config.yml
	 * start fresh every time.
	 */
	@TempDir
	File dir;
	Server server;
	Player al, bob, cy, spy;

	/**
	 * Enables the stand-ins and TellMe. Al and Bob (at the range's edge) are near each other, Cy is
	 * out of range, and Spy is in another world.
	 */
	void start(String... standIns) throws Exception {
		Main.chat = null; // as on a fresh server, where Main is loaded anew
		server = new Server(new File(dir, "plugins"));
		for (String name : standIns) {
			server.enable(name);
		}
		server.loadPlugins(getClass().getClassLoader());
		// Al at x 0 and Bob at x 100 are exactly the default Range: 100 apart, and Bob still hears
		// Al; Cy at 900 hears Al only once the range becomes 1000.
		al = server.join("Al", at("world", 0), "tellme.global", "tellme.shout", "tellme.local", "tellme.msg", "tellme.color", "tellme.reload");
		bob = server.join("Bob", at("world", 100), "tellme.msg");
		cy = server.join("Cy", at("world", 900));
		// Spy holds only tellme.spy and stands in nether, so any line Spy gets from Al in world
		// comes from spying, not range.
		spy = server.join("Spy", at("nether", 0), "tellme.spy");
	}

	Location at(String world, double x) {
		return new Location(server.getWorld(world), x, 64, 0);
	}

	void write(String path, String text) throws Exception {
		Path file = new File(dir, "plugins/" + path).toPath();
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	void editConfig(String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(new File(dir, "plugins/TellMe/config.yml").toPath()), StandardCharsets.UTF_8);
		// Fails when the default config lacks the text, so a changed default cannot leave the edit
		// silently undone.
		assertTrue(text.contains(from));
		write("TellMe/config.yml", text.replace(from, to));
	}

	static String last(CommandSender player) {
		// Null when nothing was received, so an assertEquals against a line fails instead of
		// throwing.
		return player.received.isEmpty() ? null : player.received.get(player.received.size() - 1);
	}

	@Test
	void enableWritesTheConfigRegistersTheListenerAndLogs() throws Exception {
		List<String> logged = new ArrayList<String>();
		// Taken before start so the handler sees the enable message; the stub plug-in logs under
		// its plugin.yml name.
		Logger logger = Logger.getLogger("TellMe");
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		start();
		assertTrue(new File(dir, "plugins/TellMe/config.yml").isFile());
		al.chat("hello");
		assertEquals("§7[world] Al§7: §fhello", last(bob));
		server.getPluginManager().getPlugin("TellMe").onDisable();
		assertEquals("[Enabled!, Disabled.]", logged.toString());
	}

	@Test
	void localChatReachesOnlyPlayersOfTheWorldInRangeUnlessTheRangeIsOff() throws Exception {
		start();
		Player dee = server.join("Dee", at("nether", 0));
		al.chat("hello");
		assertEquals("§7[world] Al§7: §fhello", last(al));
		assertEquals("§7[world] Al§7: §fhello", last(bob));
		assertEquals(0, cy.received.size() + dee.received.size());
		// Chat-Range: false is read only at the /tmr below; after it, even Dee in the nether gets
		// Al's line, in the shout format.
		editConfig("Chat-Range: true", "Chat-Range: false");
		al.chat("/tmr");
		al.chat("all");
		assertEquals("§c[!] Al§7: §fall", last(cy));
		assertEquals("§c[!] Al§7: §fall", last(dee));
	}

	@Test
	void globalModeIsSwitchedOnByBackquoteOrSlashGAndOffByShoutOrLocal() throws Exception {
		start();
		// /g with no text only switches the mode: Al gets the notice and nobody else gets a line.
		al.chat("/g");
		assertEquals("§aYou are now chatting in global chat.", al.received.get(0));
		assertEquals(0, bob.received.size() + cy.received.size());
		al.chat("to all");
		assertEquals("§6[G:] §7 Al§7: §fto all", last(cy));
		// A private message does not end global mode, as the next line shows.
		al.chat("@Bob psst");
		al.chat("still global");
		assertEquals("§6[G:] §7 Al§7: §fstill global", last(cy));
		// A shout ends global mode; the notice is followed by one more line to Al, and the next
		// plain line is local, so Cy's last line stays the shout.
		al.chat("!loud");
		assertEquals("§cYou are no longer in global mode. To put yourself back in global mode simply type \"/g\" or \"/global\".", al.received.get(al.received.size() - 2));
		al.chat("near");
		assertEquals("§c[!] Al§7: §floud", last(cy));
		// Text given as command arguments arrives with a trailing space, so "back on" becomes
		// "back on ".
		al.chat("/global back on");
		assertEquals("§6[G:] §7 Al§7: §fback on ", last(cy));
		// Bob lacks tellme.global: the backquote is refused and nothing is sent, so Cy's last line
		// is unchanged.
		bob.chat("`hi");
		assertEquals("§cYou are not allowed to put yourself in global mode.", last(bob));
		assertEquals("§6[G:] §7 Al§7: §fback on ", last(cy));
	}

	@Test
	void shoutReachesEveryone() throws Exception {
		start();
		al.chat("/shout hey");
		assertEquals("§c[!] Al§7: §fhey ", last(cy));
		// /s is an alias of shout; with no words it gets the one-argument error.
		al.chat("/s");
		assertEquals("§cYou must have at least 1 arguments for this command.", last(al));
		cy.chat("!hey");
		assertEquals("§cYou are not allowed to shout.", last(cy));
		// Bob's only line is Al's shout; Cy's refused shout reached nobody.
		assertEquals(1, bob.received.size());
	}

	@Test
	void forcedLocalStaysLocalInGlobalMode() throws Exception {
		start();
		// A lone backquote switches Al to global mode, yet /l still sends locally, so Cy gets
		// nothing.
		al.chat("`");
		al.chat("/l near");
		assertEquals("§7[world] Al§7: §fnear ", last(bob));
		assertEquals(0, cy.received.size());
		// Bob lacks tellme.local, so "*hi" is refused and Al's last line stays his own.
		bob.chat("*hi");
		assertEquals("§cYou are not allowed to send forced local messages.", last(bob));
		assertEquals("§7[world] Al§7: §fnear ", last(al));
	}

	@Test
	void privateMessageGivesEachSideItsOwnLineOrOneLineToBoth() throws Exception {
		start();
		// "bo" begins only Bob's name here; with You: true each side gets its own wording.
		al.chat("/msg bo hi");
		assertEquals("[§d[You -> Bob] §fhi]", al.received.toString());
		assertEquals("[§d[Al -> You] §fhi]", bob.received.toString());
		assertEquals(0, cy.received.size());
		// An @ name with no text still sends, with an empty message.
		al.chat("@Bob");
		assertEquals("§d[Al -> You] §f", last(bob));
		editConfig("You: true", "You: false");
		al.chat("/tmr");
		al.chat("@Bob yo");
		assertEquals("§d[Al -> Bob] §fyo", last(al));
		assertEquals("§d[Al -> Bob] §fyo", last(bob));
		assertEquals(0, cy.received.size());
		// Unlike /msg, the @ form needs the whole name, so "Bo" is reported as not online.
		al.chat("@Bo x");
		assertEquals("§cThat player is not online.", last(al));
		al.chat("/msg zz x");
		assertEquals("§cCould not find a player by the name of \"zz\".", last(al));
		al.chat("/msg bob");
		assertEquals("§cYou must have at least 2 arguments for this command.", last(al));
		cy.chat("@Al x");
		assertEquals("§cYou are not allowed to send private messages.", last(cy));
		assertEquals("§d[Al -> Bob] §fyo", last(bob));
		// With Bobby online, "bob" begins two names, and the exact match Bob still wins.
		server.join("Bobby", at("world", 0));
		al.chat("/msg bob exact");
		assertEquals("§d[Al -> Bob] §fexact", last(bob));
	}

	@Test
	void replyAnswersTheLastPartnerBothWays() throws Exception {
		start();
		cy.chat("/r hi");
		assertEquals("§cYou dont have anyone to reply to.", last(cy));
		al.chat("/msg Bob hi");
		// Al's /msg made each the other's partner, so /r and /reply work in both directions.
		bob.chat("/r back");
		assertEquals("§d[Bob -> You] §fback", last(al));
		al.chat("/reply again");
		assertEquals("§d[Al -> You] §fagain", last(bob));
	}

	@Test
	void reloadRereadsTheConfig() throws Exception {
		start();
		al.chat("before");
		editConfig("Range: 100", "Range: 1000");
		// The edited file is not read yet, so Cy at 900 still hears nothing.
		al.chat("edited");
		assertEquals(0, cy.received.size());
		bob.chat("/tmr");
		assertEquals("§cYou have NOT the permission to reload TellMe.", last(bob));
		al.chat("/tmr");
		assertEquals("§a[TellMe] Reload Complete.", last(al));
		al.chat("after");
		assertEquals("§7[world] Al§7: §fafter", last(cy));
	}

	@Test
	void colourCodesNeedThePermission() throws Exception {
		start();
		// Al has tellme.color, so &c becomes §c; Bob's &c stays as typed.
		al.chat("&chi");
		assertEquals("§7[world] Al§7: §f§chi", last(bob));
		bob.chat("&chi");
		assertEquals("§7[world] Bob§7: §f&chi", last(al));
	}

	@Test
	void spamAndBlacklistedWordsAreStoppedUnlessBypassed() throws Exception {
		start();
		Player dee = server.join("Dee", at("world", 0), "tellme.bypass");
		// Five y in a row pass and six are refused; refused lines reach nobody, so Bob ends with
		// only the first.
		al.chat("heyyyyy");
		al.chat("heyyyyyy");
		assertEquals("§cYou have done an excecive amount of consecutive letters.", last(al));
		// Six capitals in a row, B to G, are refused.
		al.chat("aBCDEFG");
		assertEquals("§cYou have done an excecive amount of consecutive caps.", last(al));
		// Twelve capitals, none next to another, are refused for their number.
		al.chat("Hi Hi Hi Hi Hi Hi Hi Hi Hi Hi Hi Hi");
		assertEquals("§cYou have done an excecive amount of caps.", last(al));
		al.chat("a BadWord");
		assertEquals("§cYou have entered a word that you were not allowed to.", last(al));
		assertEquals("[§7[world] Al§7: §fheyyyyy]", bob.received.toString());
		// Dee has only tellme.bypass, which lets sixteen capitals and the blacklisted word
		// through.
		dee.chat("AAAAAAAAAAAAAAAA badword");
		assertEquals("§7[world] Dee§7: §fAAAAAAAAAAAAAAAA badword", last(bob));
	}

	@Test
	void spiesSeeLocalChatAndPrivateMessagesOfOthers() throws Exception {
		start();
		al.chat("hello");
		// Spy is in the nether yet gets Al's local line, and a copy of the private message naming
		// both sides even though You: true is on.
		assertEquals("§7[world] Al§7: §fhello", last(spy));
		al.chat("/msg bob hi");
		assertEquals("§d[Al -> Bob] §fhi", last(spy));
	}

	@ParameterizedTest
	@ValueSource(strings = {"PermissionsEx", "bPermissions"})
	void placeholdersComeFromThePermissionPluginAndMultiverse(String permissions) throws Exception {
		// Al has his own prefix, Bob only his group's, Cy a group with neither, and Spy is not
		// listed.
		write(permissions + "/config.yml", "users:\n  Al: {groups: [Admin], prefix: '&4$'}\n  Bob: {groups: [Admin]}\n"
				+ "  Cy: {groups: [Guest]}\ngroups:\n  Admin: {prefix: '&c[Admin] ', suffix: ' *'}\n  Guest: {}\n");
		write("Multiverse-Core/config.yml", "worlds: [world]\n");
		start(permissions, "Vault", "Multiverse-Core");
		al.chat("`hi");
		// Al's own prefix &4$ replaces Admin's, Admin's suffix " *" is kept, and the global tag
		// gains the Multiverse world name, which is empty without Multiverse.
		assertEquals("§6[G:world] §7Admin §4$Al *§7: §fhi", last(bob));
		bob.chat("hey");
		assertEquals("§7[world] §c[Admin] Bob *§7: §fhey", last(al));
		cy.chat("yo");
		assertEquals("§7[world] Cy§7: §fyo", last(cy));
		spy.chat("no group");
		assertEquals("§7[nether] Spy§7: §fno group", last(spy));
	}

	@Test
	void bPermissionsWithoutVaultLeavesThePlaceholdersEmpty() throws Exception {
		// Without Vault no Chat service is registered, so the bPermissions data is never read.
		start("bPermissions");
		al.chat("hi");
		assertEquals("§7[world] Al§7: §fhi", last(bob));
	}

	@Test
	void placeholdersAreEmptyWithoutThosePlugins() throws Exception {
		start();
		// %UUID% is filled even without those plug-ins, while group and Multiverse world stay
		// empty, as the global line shows.
		editConfig("[%WORLD%]", "[%WORLD% %UUID%]");
		al.chat("/tmr");
		al.chat("hi");
		assertEquals("§7[world " + al.getUniqueId() + "] Al§7: §fhi", last(bob));
		al.chat("`hi");
		assertEquals("§6[G:] §7 Al§7: §fhi", last(bob));
	}

	@Test
	void theConsoleMustBeAPlayerExceptToReload() throws Exception {
		start();
		// The console holds every permission, yet each of these commands needs a player sender.
		for (String command : new String[] {"s hi", "msg Al hi", "l hi", "g hi", "r hi"}) {
			server.dispatchCommand(server.console, command);
			assertEquals("§cYou must be a player to do that command.", last(server.console));
		}
		al.chat("before");
		editConfig("Range: 100", "Range: 1000");
		// Reload works from the console, and the raised range then lets Cy hear Al.
		server.dispatchCommand(server.console, "tmr");
		assertEquals("§a[TellMe] Reload Complete.", last(server.console));
		al.chat("hi");
		assertEquals("§7[world] Al§7: §fhi", last(cy));
	}
}
