package ru.tehkode.permissions;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for PermissionsEx's PermissionUser: a user of the data file's "users" section.
 */
public class PermissionUser {
	private final FileConfiguration data;
	private final String name;

	public PermissionUser(FileConfiguration data, String name) {
		this.data = data;
		this.name = name;
	}

	public PermissionGroup[] getGroups() {
		List<String> names = data.getStringList("users." + name + ".groups");
		PermissionGroup[] groups = new PermissionGroup[names.size()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new PermissionGroup(data, names.get(i));
		}
		return groups;
	}

	public String getOwnPrefix() {
		return data.getString("users." + name + ".prefix");
	}

	public String getOwnSuffix() {
		return data.getString("users." + name + ".suffix");
	}
}
