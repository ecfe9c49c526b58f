package org.bukkit;

/**
 * Stand-in for Bukkit's World: a name. The server makes one per name, so worlds compare by identity.
 */
public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
