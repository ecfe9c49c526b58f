package com.onarandombox.MultiverseCore.api;

import org.bukkit.World;

/**
 * Stand-in for Multiverse-Core's MVWorldManager: finds the managed world of a Bukkit world.
 */
public interface MVWorldManager {
	/**
	 * Returns null when Multiverse-Core does not manage the world.
	 */
	MultiverseWorld getMVWorld(World world);
}
