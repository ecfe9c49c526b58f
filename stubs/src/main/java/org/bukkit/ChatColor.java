package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the colours TellMe sends, each printed as "§" and its code.
 */
public enum ChatColor {
	RED('c'), GREEN('a'), GOLD('6');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00A7" + code;
	}
}
