// Stand-in for the Bukkit API's org.bukkit.Server: online players, one world "world", plugins,
// services and commands, all in memory. Every line it prints goes to the host's output.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> known = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<World> worlds = List.of(new World("world"));
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Consumer<String> output;

    public Server(Consumer<String> output) {
        this.output = output;
    }

    /**
     * Prints one line with its colour codes removed.
     */
    public void print(String line) {
        output.accept(ChatColor.stripColor(line));
    }

    /**
     * The player joins with an empty inventory; the UUID is derived from the name, as in offline
     * mode, so it is the same after a restart.
     */
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(this, id, name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        known.put(id, player);
        return player;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : known.getOrDefault(id, new OfflinePlayer(id, null));
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public void addCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
