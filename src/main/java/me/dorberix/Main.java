/*
 * Plugin entry point: on enable it registers ChatListener and hooks Multiverse-Core and Vault's
 * chat service when those plugins are on. It supplies the helpers the listener calls while
 * rewriting chat: placeholder formatting with rank data from PermissionsEx or bPermissions,
 * range-limited and spy recipient lists, color codes and the spam and word filter. Its commands
 * deliver nothing themselves: each rebuilds a prefixed line and sends it through Player.chat, so
 * the listener applies permissions and formats. The global-mode and last-partner maps are written
 * by the listener, and /r reads the partner map.
 */
package me.dorberix;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionGroup;
import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin {
	
// Variables!!!
	
	Logger log = getLogger();
	/**
	 * Built during field setup, before onEnable, which registers it.
	 */
	ChatListener cl = new ChatListener(this);
	private MultiverseCore core;
	private boolean mv;
	/**
	 * Kept between formatChat calls; refreshed on each call only when Multiverse is present,
	 * otherwise it stays null.
	 */
	private MultiverseWorld mvWorld;
	private String worldName;
	public static Permission permission = null;
	/**
	 * Stays null when Vault is absent or registers no chat provider, which turns off the
	 * bPermissions lookup.
	 */
	public static Chat chat = null;
	/**
	 * Only the keys, player names, are read; the value repeats the name.
	 */
	public Map<String, String> globalChaters = new HashMap<String, String>();
	/**
	 * Maps a player name to the other party of that player's latest private message.
	 */
	public Map<String, String> lastMessage = new HashMap<String, String>();
	
// Enabling!!!
	
	public void onEnable() {
		// Writes the bundled config.yml only when none exists yet.
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(cl, this);
		if (getServer().getPluginManager().isPluginEnabled("Multiverse-Core")) {
			mv = true;
			core = (MultiverseCore) getServer().getPluginManager().getPlugin("Multiverse-Core");
		}
		if (getServer().getPluginManager().isPluginEnabled("Vault")) {
			setupChat();
		}
		log.info("Enabled!");
	}
	
// Disabling!!!
	
	public void onDisable() {
		log.info("Disabled.");
	}
	
// Useful Methods!!!
	
	public List<Player> getLocalRecipients(Player sender, String message, double range) {    
        Location playerLocation = sender.getLocation();    
        List<Player> recipients = new LinkedList<Player>();
        double squaredDistance = Math.pow(range, 2);    
        for(Player recipient : getServer().getOnlinePlayers()) {    
            // Skipping other worlds comes first because Bukkit's distanceSquared throws when two
            // locations lie in different worlds.
            if(!recipient.getWorld().equals(sender.getWorld())) {    
                continue;    
            }    
            // Comparing squares avoids a square root per player: a range of 10 gives 100, so a
            // player offset by (6, 0, 8), squared distance 100, is included. The sender, at
            // distance 0, is always included.
            if(playerLocation.distanceSquared(recipient.getLocation()) <= squaredDistance) {    
                recipients.add(recipient);    
            }    
        }    
        return recipients;    
    } 
	
	private boolean setupChat() {
		RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(Chat.class);
		if(chatProvider != null) {
			chat = chatProvider.getProvider();
		}
		return (chat != null);
	}
	
	public String formatChat(Player player, String format) {
		// Fills %PLAYER% with the player's name.
		return formatChat(player, format, false);
	}
	
	/**
	 * The asReceiver flag picks the placeholder that receives the player's name: %PLAYER% normally,
	 * %RECIVER% when true. The placeholders are replaced literally, so a "$" in a value stays.
	 */
	public String formatChat(Player player, String format, boolean asReceiver) {
		if (mv) {
			// The result is null when Multiverse does not manage this world, and %MVWORLD% then
			// becomes empty.
			mvWorld = core.getMVWorldManager().getMVWorld(player.getWorld());
		}
		if (mvWorld != null) {
			format = format.replace("%MVWORLD%", mvWorld.getName());
		} else {
			format = format.replace("%MVWORLD%", "");
		}
		worldName = player.getWorld().getName();
		String[] prefixSuffixGroup = getPrefixSuffixGroup(player, worldName);
		format = format
				.replace("%PREFIX%", prefixSuffixGroup[0])
				.replace("%SUFFIX%", prefixSuffixGroup[1])
				.replace("%WORLD%", worldName)
				.replace("%UUID%", player.getUniqueId().toString())
				.replace(!asReceiver ? "%PLAYER%" : "%RECIVER%", player.getName())
				.replace("%DISPLAYNAME%", player.getDisplayName())
				.replace("%GROUP%", prefixSuffixGroup[2]);
		return format;
	}
	
	public String colorize(String string) {
		if (string == null) {
			return "";
		}
		// Only "&" followed by a lowercase letter or digit turns into a section-sign code, so
		// "&aHi" becomes "§aHi" while "&A" is left as typed.
		return string.replaceAll("&([a-z0-9])", "\u00A7$1");
	}
	
	/**
	 * Returns {prefix, suffix, group}. All three stay empty when neither PermissionsEx nor
	 * bPermissions is loaded.
	 */
	public String[] getPrefixSuffixGroup(Player player, String worldName) {
		String prefix = "";
		String suffix = "";
		String group = "";
		if (getServer().getPluginManager().getPlugin("PermissionsEx") != null) { // If PEX is used
			PermissionUser user = PermissionsEx.getUser(player.getName());
			PermissionGroup[] groups = user.getGroups();
			// Concatenates every group's prefix, suffix and name with no separator. For example,
			// groups Admin and Mod give group "AdminMod". A group without a prefix or suffix adds none.
			for (PermissionGroup g : groups) {
				prefix += g.getOwnPrefix() != null ? g.getOwnPrefix() : "";
				suffix += g.getOwnSuffix() != null ? g.getOwnSuffix() : "";
				group += g.getName();
			}
			// A prefix or suffix set on the user replaces the values joined from the groups.
			if (user.getOwnPrefix() != null) {
				prefix = user.getOwnPrefix();
			}
			if (user.getOwnSuffix() != null) {
				suffix = user.getOwnSuffix();
			}
		} else if (chat != null && getServer().getPluginManager().getPlugin("bPermissions") != null) { // if bPerms is used through Vault
			group = chat.getPrimaryGroup(player) != null ? chat.getPrimaryGroup(player) : "";
			log.info("group: " + group);
			log.info("prefix: " + chat.getPlayerPrefix(player));
			log.info("suffix: " + chat.getPlayerSuffix(player));
			// The player's own prefix wins, then the primary group's prefix in the player's world;
			// if both are null it stays empty.
			if (chat.getPlayerPrefix(player) != null) { // If the player has a custom prefix
				prefix = chat.getPlayerPrefix(player);
			} else if (chat.getGroupPrefix(player.getWorld(), group) != null) { // If the player gets 
				// it from the group
				prefix = chat.getGroupPrefix(player.getWorld(), group);
			}
			if (chat.getPlayerSuffix(player) != null) { // If the player has a custom suffix
				suffix = chat.getPlayerSuffix(player);
			} else if (chat.getGroupSuffix(player.getWorld(), group) != null) { // If the player gets 
				// it from the group
				suffix = chat.getGroupSuffix(player.getWorld(), group);
			}
		}
		return new String[] {prefix, suffix, group};
	}
	
	/**
	 * Collects every online player holding tellme.spy; the listener adds them to local chat and
	 * private-message recipients.
	 */
	public List<Player> getSpies() {
		List<Player> recipients = new LinkedList<Player>();
		for (Player p : getServer().getOnlinePlayers()) {
			if (p.hasPermission("tellme.spy")) {
				recipients.add(p);
			}
		}
		return recipients;
	}
	
// Commands!!!
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// A false return makes Bukkit show the command's usage text.
		if (cmd.getName().equalsIgnoreCase("tmr")) {
			if (!sender.hasPermission("tellme.reload")) {
				sender.sendMessage(ChatColor.RED + "You have NOT the permission to reload TellMe.");
				return false;
			}
			reloadConfig();
			sender.sendMessage(ChatColor.GREEN + "[TellMe] Reload Complete.");
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("s") || cmd.getName().equalsIgnoreCase("shout")) {
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "You must have at least 1 arguments for this command.");
				return false;
			}
			if (sender instanceof Player) {
				Player player = (Player) sender;
				String msg = "";
				// Joins the words with a trailing space; the "!" makes the listener treat the line
				// as a shout.
				for (String word : args) {
					msg += word + " ";
				}
				player.chat("!" + msg);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "You must be a player to do that command.");
				return false;
			}
		}
		if (cmd.getName().equalsIgnoreCase("msg") || cmd.getName().equalsIgnoreCase("message")) {
			if (args.length < 2) {
				sender.sendMessage(ChatColor.RED + "You must have at least 2 arguments for this command.");
				return false;
			}
			if (sender instanceof Player) {
				Player player = (Player) sender;
				// Accepts part of a name, so "bo" can resolve to an online "Bob".
				String reciver = guessName(args[0]);
				if (reciver == null) {
					sender.sendMessage(ChatColor.RED + "Could not find a player by the name of \"" + args[0] + "\".");
					return false;
				}
				// Drops the name so only the message words remain.
				args = ArrayUtils.remove(args, 0);
				String msg = "";
				for (String word : args) {
					msg += word + " ";
				}
				// The listener looks the receiver up by exact name, so the resolved name goes
				// right after "@".
				player.chat("@" + reciver + " " + msg);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "You must be a player to do that command.");
				return false;
			}
		}
		if (cmd.getName().equalsIgnoreCase("l") || cmd.getName().equalsIgnoreCase("local")) {
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "You must have at least 1 arguments for this command.");
				return false;
			}
			if (sender instanceof Player) {
				Player player = (Player) sender;
				String msg = "";
				for (String word : args) {
					msg += word + " ";
				}
				player.chat("*" + msg);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "You must be a player to do that command.");
				return false;
			}
		}
		if (cmd.getName().equalsIgnoreCase("g") || cmd.getName().equalsIgnoreCase("global")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				String msg = "";
				for (String word : args) {
					msg += word + " ";
				}
				// With no arguments this sends a bare backtick, which the listener treats as a
				// switch into global mode only.
				player.chat("`" + msg);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "You must be a player to do that command.");
				return false;
			}
		}
		if (cmd.getName().equalsIgnoreCase("r") || cmd.getName().equalsIgnoreCase("reply")) {
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "You must have at least 1 arguments for this command.");
				return false;
			}
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (lastMessage.containsKey(player.getName())) {
					// Starts the line with the stored partner's name, giving for example "@Bob
					// hello ".
					String msg = lastMessage.get(player.getName()) + " ";
					for (String word : args) {
						msg += word + " ";
					}
					player.chat("@" + msg);
					return true;
				} else {
					player.sendMessage(ChatColor.RED + "You dont have anyone to reply to.");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You must be a player to do that command.");
			}
		}
		return false;
	}
	
// Anti Spam
	
	public boolean filter(Player player, String msg) {
		// Returns false and tells the player why when the message fails a check; each check is on
		// when its config switch is missing.
		if (getConfig().getBoolean("Anti-Spam.Anti-Spam", true)) {
			// Splits the message into one-character strings.
			String[] splitmsg = msg.split("");
			int limit = getConfig().getInt("Anti-Spam.Consecutive-Letters");
			String previousLetter = null;
			int consecutiveLetters = 0;
			for (String letter : splitmsg) {
				if (previousLetter == null) {
					previousLetter = letter;
				} else {
					if (previousLetter.equalsIgnoreCase(letter)) {
						consecutiveLetters++;
					} else {
						consecutiveLetters = 0;
					}
					previousLetter = letter;
					// Counts repeats after the first character, ignoring case: with limit 3,
					// "aaaa" is rejected at the fourth "a". A limit of 0 rejects any message of
					// two or more characters.
					if (consecutiveLetters >= limit) {
						player.sendMessage(ChatColor.RED + "You have done an excecive amount of consecutive letters.");
						return false;
					}
				}
			}
		}
		if (getConfig().getBoolean("Anti-Spam.CapsControl", true)) {
			String[] splitmsg = msg.split("");
			int limit = getConfig().getInt("Anti-Spam.Consecutive-Caps");
			String lastLetter = null;
			int conLetter = 0;
			for (String letter : splitmsg) {
				// The first character is only recorded, never tested, so runs of capitals count
				// from the second: with limit 3, "HELLO" is rejected at the second "L", while
				// "HEllo" passes.
				if (lastLetter == null) {
					lastLetter = letter;
				}else {
					if (testIfCap(letter)) {
						conLetter++;
					} else {
						conLetter = 0;
					}
					lastLetter = letter;
					if (conLetter >= limit) {
						player.sendMessage(ChatColor.RED + "You have done an excecive amount of consecutive caps.");
						return false;
					}
				}
			}
			splitmsg = msg.split("");
			limit = getConfig().getInt("Anti-Spam.Total-Caps");
			lastLetter = null;
			conLetter = 0;
			// Counts every capital in the message, the first character included: limit 5 rejects a
			// line with five capitals anywhere in it.
			for (String letter : splitmsg) {
				if (!letter.equalsIgnoreCase("")) {
					if (testIfCap(letter)) {
						conLetter++;
					}
					if (conLetter >= limit) {
						player.sendMessage(ChatColor.RED + "You have done an excecive amount of caps.");
						return false;
					}
				}
			}
		}
		if (getConfig().getBoolean("Filter.Filter", true)) {
			// Words are split on spaces and matched whole against the list, ignoring case, so
			// "Bad" matches the entry "bad" but "bad!" does not.
			String[] splitmsg = msg.split(" ");
			List<String> blacklist = getConfig().getStringList("Filter.Blacklist-Words");
			for (String word : splitmsg) {
				if (containsIgnoreCase(blacklist, word)) {
					player.sendMessage(ChatColor.RED + "You have entered a word that you were not allowed to.");
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * True only for a one-character string from A to Z; accented capitals and other scripts count
	 * as not capital.
	 */
	public boolean testIfCap(String letter) {
		switch (letter) {
		case "A":
			return true;
		case "B":
			return true;
		case "C":
			return true;
		case "D":
			return true;
		case "E":
			return true;
		case "F":
			return true;
		case "G":
			return true;
		case "H":
			return true;
		case "I":
			return true;
		case "J":
			return true;
		case "K":
			return true;
		case "L":
			return true;
		case "M":
			return true;
		case "N":
			return true;
		case "O":
			return true;
		case "P":
			return true;
		case "Q":
			return true;
		case "R":
			return true;
		case "S":
			return true;
		case "T":
			return true;
		case "U":
			return true;
		case "V":
			return true;
		case "W":
			return true;
		case "X":
			return true;
		case "Y":
			return true;
		case "Z":
			return true;
		}
		return false;
	}
	
	/**
	 * Case-insensitive membership test over the blacklist entries.
	 */
	private boolean containsIgnoreCase(List<String> list, String soughtFor) {
	    for (String current : list) {
	        if (current.equalsIgnoreCase(soughtFor)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public String guessName(String part) {
		String ret = "";
		for (Player p : getServer().getOnlinePlayers()) {
			// Substring match, ignoring case. A player of exactly that name wins; else, if several
			// players match, the last one in online-player order wins; if none match, the result is null.
			if (p.getName().equalsIgnoreCase(part)) {
				return p.getName();
			}
			if (p.getName().toLowerCase().contains(part.toLowerCase())) {
				ret = p.getName();
			}
		}
		// An empty result means no online name matched, reported as null so the /msg caller shows
		// its error.
		if (ret.isEmpty() || ret == "") {
			ret = null;
		}
		return ret;
	}
}
