package net.milkbowl.vault.chat;

import java.util.List;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Vault's Chat service, answering from the permission plug-in's data file
 * (users.NAME.groups, users.NAME.prefix, groups.GROUP.prefix and their suffixes). Unset values are
 * null; the primary group is the user's first.
 */
public class Chat {
	private final JavaPlugin permissions;

	public Chat(JavaPlugin permissions) {
		this.permissions = permissions;
	}

	private FileConfiguration data() {
		return permissions.getConfig();
	}

	public String getPrimaryGroup(Player player) {
		List<String> groups = data().getStringList("users." + player.getName() + ".groups");
		return groups.isEmpty() ? null : groups.get(0);
	}

	public String getPlayerPrefix(Player player) {
		return data().getString("users." + player.getName() + ".prefix");
	}

	public String getPlayerSuffix(Player player) {
		return data().getString("users." + player.getName() + ".suffix");
	}

	public String getGroupPrefix(World world, String group) {
		return data().getString("groups." + group + ".prefix");
	}

	public String getGroupSuffix(World world, String group) {
		return data().getString("groups." + group + ".suffix");
	}
}
