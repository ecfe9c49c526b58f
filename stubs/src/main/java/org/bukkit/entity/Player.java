package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: an online player at a location.
 */
public class Player extends CommandSender {
	private final Server server;
	private final Location location;
	private final UUID uuid = UUID.randomUUID();

	public Player(Server server, String name, Location location, String... permissions) {
		super(name, permissions);
		this.server = server;
		this.location = location;
	}

	public String getDisplayName() {
		return getName();
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void chat(String line) {
	}
}
