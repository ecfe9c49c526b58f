package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.chat.Chat;

/**
 * Stand-in for the Vault plug-in: when bPermissions is enabled, it registers a Chat service that
 * reads bPermissions' data file.
 */
public class Vault extends JavaPlugin {
	public void onEnable() {
		if (getServer().getPluginManager().isPluginEnabled("bPermissions")) {
			getServer().getServicesManager().register(Chat.class, new Chat(getServer().getPluginManager().getPlugin("bPermissions")));
		}
	}
}
