package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;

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

	/**
	 * A line starting with "/" runs a command. Any other line is a chat event for every online
	 * player; unless a listener cancels it, its format, filled with the display name and the
	 * message, goes to each recipient and the console.
	 */
	public void chat(String line) {
		if (line.startsWith("/")) {
			server.dispatchCommand(this, line.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, line, new LinkedHashSet<Player>(server.getOnlinePlayers()));
		server.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			String text = String.format(event.getFormat(), getDisplayName(), event.getMessage());
			for (Player recipient : event.getRecipients()) {
				recipient.sendMessage(text);
			}
			server.console.sendMessage(text);
		}
	}
}
