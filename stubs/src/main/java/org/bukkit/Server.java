package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.onarandombox.MultiverseCore.MultiverseCore;

import net.milkbowl.vault.Vault;
import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Stand-in for a Minecraft server running Bukkit: its plug-ins, services, worlds, online players and
 * console. main is the start; see the README.
 */
public class Server {
	public final CommandSender console = new CommandSender("CONSOLE", (String[]) null);
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final List<Player> players = new ArrayList<Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Command> commands = new HashMap<String, Command>();

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	/**
	 * Enables the stand-in plug-ins named as arguments, then the jars in plugins/, then runs the
	 * console lines of standard input until "stop" or its end.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
		Server server = new Server(new File("plugins"));
		for (String name : args) {
			server.enable(name);
		}
		File[] jars = server.pluginsFolder.listFiles();
		for (File jar : jars == null ? new File[0] : jars) {
			if (jar.getName().endsWith(".jar")) {
				server.loadPlugins(new URLClassLoader(new URL[] {jar.toURI().toURL()}));
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			String[] words = line.split(" ");
			if (words[0].equals("join")) {
				Location location = new Location(server.getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
				server.join(words[1], location, Arrays.copyOfRange(words, 6, words.length));
			} else if (words[0].equals("chat")) {
				server.getPlayerExact(words[1]).chat(line.substring(words[1].length() + 6));
			} else if (!line.isEmpty()) {
				server.dispatchCommand(server.console, line);
			}
		}
		for (JavaPlugin plugin : server.pluginManager.plugins.values()) {
			plugin.onDisable();
		}
	}

	/**
	 * Enables a stand-in plug-in: PermissionsEx, Vault, Multiverse-Core, or any other name (such as
	 * bPermissions) as a plain plug-in.
	 */
	public void enable(String name) throws Exception {
		Class<?> type = name.equals("PermissionsEx") ? PermissionsEx.class : name.equals("Vault") ? Vault.class
				: name.equals("Multiverse-Core") ? MultiverseCore.class : JavaPlugin.class;
		enable(name, type);
	}

	private JavaPlugin enable(String name, Class<?> type) throws Exception {
		JavaPlugin.loadingServer = this;
		JavaPlugin.loadingName = name;
		JavaPlugin plugin = (JavaPlugin) type.getDeclaredConstructor().newInstance();
		pluginManager.plugins.put(name, plugin);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Creates, registers the commands of, and enables the plug-in of each plugin.yml the loader holds.
	 */
	@SuppressWarnings("unchecked")
	public void loadPlugins(ClassLoader loader) throws Exception {
		Enumeration<URL> descriptions = loader.getResources("plugin.yml");
		while (descriptions.hasMoreElements()) {
			Map<String, Object> description;
			try (InputStream in = descriptions.nextElement().openStream()) {
				description = new Yaml().load(in);
			}
			Map<String, Map<String, List<String>>> pluginCommands = (Map<String, Map<String, List<String>>>) description.get("commands");
			JavaPlugin plugin = enable((String) description.get("name"), loader.loadClass((String) description.get("main")));
			for (Map.Entry<String, Map<String, List<String>>> entry : pluginCommands.entrySet()) {
				Command command = new Command(entry.getKey(), plugin);
				commands.put(entry.getKey(), command);
				if (entry.getValue() != null && entry.getValue().get("aliases") != null) {
					for (String alias : entry.getValue().get("aliases")) {
						commands.put(alias, command);
					}
				}
			}
		}
	}

	/**
	 * Runs a command line (without its "/") for the sender, through the owning plug-in's onCommand.
	 */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else {
			// The result of onCommand is ignored here, while Bukkit sends the command's plugin.yml
			// usage when it returns false.
			command.owner.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public Player join(String name, Location location, String... permissions) {
		Player player = new Player(this, name, location, permissions);
		players.add(player);
		return player;
	}

	/**
	 * Bukkit returns null for a world it has not loaded; this stub makes and keeps a new one for
	 * any name.
	 */
	public World getWorld(String name) {
		World world = worlds.get(name);
		if (world == null) {
			world = new World(name);
			worlds.put(name, world);
		}
		return world;
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public List<Player> getOnlinePlayers() {
		// Hands out the live list that join adds to, while Bukkit's collection cannot be changed.
		return players;
	}

	public Player getPlayerExact(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}
}
