/*
 * Routes each chat line by its first character: a backtick enters global mode, "!" shouts, "@name"
 * sends a private message, "*" forces local chat, and any other line follows the player's current
 * mode. The handler rewrites the event's format, message and recipient set, then runs the plugin's
 * spam filter, so Bukkit delivers the finished line. Global mode and reply partners live in two
 * maps held by Main, which its /r command also reads.
 */
package me.dorberix;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

	Main plugin;

	public ChatListener(Main main) {
		this.plugin = main;
	}

	/**
	 * LOWEST priority runs this before other listeners, so they see the rewritten format, message
	 * and recipients; events already cancelled are skipped.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		// Local, global and PM
		Player player = e.getPlayer();
		String chatmsg = e.getMessage();
		if (player.hasPermission("tellme.color")) {
			chatmsg = plugin.colorize(chatmsg);
		}
		// Every path sets msg before the final placeholder step: each branch that clears local
		// assigns it itself, and the local block assigns it otherwise. A denied branch sets it to
		// "" and cancels the event.
		String msg = null;
		boolean local = true; // False for global
		// The prefix tests all read the raw message, so at most one of the four prefix handlers
		// can run for a given line.
		if (e.getMessage().startsWith("`")) {
			if (!player.hasPermission("tellme.global")) {
				player.sendMessage(ChatColor.RED + "You are not allowed to put yourself in global mode.");
				msg = "";
				e.setCancelled(true);
			} else {
				plugin.globalChaters.put(player.getName(), player.getName());
				player.sendMessage(ChatColor.GREEN + "You are now chatting in global chat.");
				player.sendMessage(ChatColor.GOLD + "You do not have to type anything before your"
						+ " message but it will still be global.");
				local = false;
				String form = plugin.getConfig().getString("Formats.Global-Format");
				msg = plugin.formatChat(player, form);
				chatmsg = chatmsg.substring(1);
				// A bare backtick, as sent by /g with no text, only switches mode and delivers
				// nothing.
				if (chatmsg.isEmpty()) {
					e.setCancelled(true);
				}
			}
		}
		// Any prefix except "@" drops the player out of global mode; a private message keeps it.
		if (e.getMessage().startsWith("!") || e.getMessage().startsWith("*") || e.getMessage().startsWith("@")) { 
			// If the player is already talking in global, it will auto cancel out
			if (plugin.globalChaters.containsKey(player.getName())) {
				if (!e.getMessage().startsWith("@")) { // PM's are allowed when in global mode
					plugin.globalChaters.remove(player.getName());
					player.sendMessage(ChatColor.RED + "You are no longer in global mode. " +
							"To put yourself back in global mode simply type \"/g\" or \"/global\".");
				}
			}
		} else { // This is here so when the player is in global mode he stays and the message 
			// is not auto-checked
			if (plugin.globalChaters.containsKey(player.getName())) {
				local = false;
				String form = plugin.getConfig().getString("Formats.Global-Format");
				msg = plugin.formatChat(player, form);
			}
		}
		// A shout keeps local false, so the recipient set Bukkit filled in is left as is.
		if (e.getMessage().startsWith("!")) { // "Shout"
			if (!player.hasPermission("tellme.shout")) {
				player.sendMessage(ChatColor.RED + "You are not allowed to shout.");
				msg = "";
				e.setCancelled(true);
			} else {
				local = false;
				String form = plugin.getConfig().getString("Formats.Message-Format");
				msg = plugin.formatChat(player, form);
				chatmsg = chatmsg.substring(1);
			}
		}
		if (e.getMessage().startsWith("@")) { // PM
			if (!player.hasPermission("tellme.msg")) {
				player.sendMessage(ChatColor.RED + "You are not allowed to send private messages.");
				msg = "";
				e.setCancelled(true);
			} else {
				// For "@Bob hi there", msg becomes "Bob hi there" and its first word, "Bob", is
				// the exact name looked up.
				msg = chatmsg.substring(1);
				String[] messageSplit = msg.split(" ");
				String recieverName = messageSplit[0];
				Player reciever = plugin.getServer().getPlayerExact(recieverName);
				if (reciever != null) {
					local = false; // The localRecipients method calculates the recipients again in the Main Class
					String form = plugin.getConfig().getString("Formats.PM-Format");
					boolean you = plugin.getConfig().getBoolean("Formats.You");
					msg = plugin.formatChat(player, form);
					e.getRecipients().clear();
					String sentence = "";
					for (String word : messageSplit) {
						sentence += " " + word;
					}
					// Cuts the leading space, the receiver name and one space: " Bob hi there"
					// becomes "hi there", and " Bob" with no text becomes "".
					sentence = sentence.substring(Math.min(messageSplit[0].length() + 2, sentence.length()));
					chatmsg = sentence;
					if (you) { // Sends the sender one message and recipient another using the formats
						// The receiver's copy shows "You" for %RECIVER% and fills the other
						// placeholders from the sender.
						String rec = form.replaceAll("%RECIVER%", "You");
						rec = plugin.colorize(plugin.formatChat(player, rec)).replace("%MESSAGE%", sentence);
						reciever.sendMessage(rec);
						String sen = form.replaceAll("%PLAYER%", "You").replaceAll("%DISPLAYNAME%", "You");
						// With asReceiver true the receiver's name fills %RECIVER%, so %PREFIX%,
						// %WORLD% and the other placeholders in the sender's copy describe the
						// receiver.
						sen = plugin.colorize(plugin.formatChat(reciever, sen, true)).replace("%MESSAGE%", sentence);
						player.sendMessage(sen);
						e.getRecipients().clear();
						// Both parties already got their own copies, so the event itself reaches
						// only spies.
						e.getRecipients().addAll(plugin.getSpies());
						form = plugin.getConfig().getString("Formats.PM-Format");
						form = form.replaceAll("%RECIVER%", messageSplit[0]);
						msg = plugin.formatChat(player, form);
					} else {
						e.getRecipients().clear();
						e.getRecipients().add(player);
						e.getRecipients().add(reciever);
						e.getRecipients().addAll(plugin.getSpies());
						form = plugin.getConfig().getString("Formats.PM-Format");
						form = form.replaceAll("%RECIVER%", messageSplit[0]);
						msg = plugin.formatChat(player, form);
					}
					// Stored both ways so either side can answer with /r.
					plugin.lastMessage.put(player.getName(), reciever.getName());
					plugin.lastMessage.put(reciever.getName(), player.getName());
				} else {
					player.sendMessage(ChatColor.RED + "That player is not online.");
					msg = "";
					e.setCancelled(true);
				}
			}
		}
		if (e.getMessage().startsWith("*")) { // Local
			if (!player.hasPermission("tellme.local")) {
				player.sendMessage(ChatColor.RED + "You are not allowed to send forced local messages.");
				msg = "";
				e.setCancelled(true);
			} else {
				// Forces the local block below even for a player who was in global mode, whom the
				// earlier check has just removed from it.
				local = true;
				String form = plugin.getConfig().getString("Formats.Message-Format");
				msg = plugin.formatChat(player, form);
				chatmsg = chatmsg.substring(1);
			}
		}
		if (local) {
			if (plugin.getConfig().getBoolean("Chat-Range.Chat-Range", true)) { // If local
				// chat is enabled
				String form = plugin.getConfig().getString("Formats.Local-Format");
				msg = plugin.formatChat(player, form);
				// For example, a range of 50 reaches players within 50 blocks in the sender's
				// world.
				double range = plugin.getConfig().getInt("Chat-Range.Range");
				e.getRecipients().clear();
				e.getRecipients().addAll(plugin.getLocalRecipients(player, msg, range));
				// The recipient set holds each player once, so a spy in range is not listed twice.
				e.getRecipients().addAll(plugin.getSpies()); // Spies see everything
			} else { // If local is disabled
				String form = plugin.getConfig().getString("Formats.Message-Format");
				msg = plugin.formatChat(player, form);
			}
		}
		if (player.hasPermission("tellme.color")) {
			chatmsg = plugin.colorize(chatmsg);
		}
		// Bukkit renders the format with the display name as %1$s and the message as %2$s, so
		// %MESSAGE% becomes the message slot.
		msg = msg.replace("%MESSAGE%", "%2$s");
		msg = plugin.colorize(msg);
		// Filter Allowing
		if (!player.hasPermission("tellme.bypass")) {
			// The filter sends its own reason to the player; a false result here only cancels the
			// event.
			if (!plugin.filter(player, chatmsg)) {
				e.setCancelled(true);
			}
		} // Ending Filter Allowing
		e.setFormat(msg);
		e.setMessage(chatmsg);
	}

}
