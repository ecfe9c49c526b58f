package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: the enabled plug-ins by name, and the registered listeners.
 */
public class PluginManager {
	public final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Calls the @EventHandler methods in priority order. A cancelled event skips the handlers that
	 * ignore cancelled events; a handler that throws is logged, and the others still run.
	 */
	public void callEvent(AsyncPlayerChatEvent event) {
		for (EventPriority priority : EventPriority.values()) {
			for (Listener listener : listeners) {
				for (Method method : listener.getClass().getMethods()) {
					EventHandler handler = method.getAnnotation(EventHandler.class);
					if (handler != null && handler.priority() == priority && !(handler.ignoreCancelled() && event.isCancelled())) {
						try {
							method.invoke(listener, event);
						} catch (Exception e) {
							Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event to " + listener, e);
						}
					}
				}
			}
		}
	}

	public boolean isPluginEnabled(String name) {
		return plugins.containsKey(name);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}
}
