package ru.tehkode.permissions;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for PermissionsEx's PermissionGroup: a group of the data file's "groups" section.
 */
public class PermissionGroup {
	private final FileConfiguration data;
	private final String name;

	public PermissionGroup(FileConfiguration data, String name) {
		this.data = data;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getOwnPrefix() {
		return data.getString("groups." + name + ".prefix");
	}

	public String getOwnSuffix() {
		return data.getString("groups." + name + ".suffix");
	}
}
