package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Bukkit's CommandSender: a named sender with a set of permissions. Each message it
 * receives is printed as "[NAME] text" and kept in received, for tests.
 */
public class CommandSender {
	public final List<String> received = new ArrayList<String>();
	private final String name;
	private final Set<String> permissions; // null: every permission, as the console has

	public CommandSender(String name, String... permissions) {
		this.name = name;
		this.permissions = permissions == null ? null : new HashSet<String>(Arrays.asList(permissions));
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions == null || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
		received.add(message);
	}
}
