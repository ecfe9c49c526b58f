package com.onarandombox.MultiverseCore;

import org.bukkit.plugin.java.JavaPlugin;

import com.onarandombox.MultiverseCore.api.MVWorldManager;

/**
 * Stand-in for the Multiverse-Core plug-in. It manages the worlds listed under "worlds" in its
 * config.yml.
 */
public class MultiverseCore extends JavaPlugin {
	public MVWorldManager getMVWorldManager() {
		return world -> getConfig().getStringList("worlds").contains(world.getName()) ? world::getName : null;
	}
}
