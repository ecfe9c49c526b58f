package ru.tehkode.permissions.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;

/**
 * Stand-in for the PermissionsEx plug-in. Its users and groups are read from its config.yml.
 */
public class PermissionsEx extends JavaPlugin {
	private static PermissionsEx instance;

	public void onEnable() {
		instance = this;
	}

	public static PermissionUser getUser(String name) {
		return new PermissionUser(instance.getConfig(), name);
	}
}
