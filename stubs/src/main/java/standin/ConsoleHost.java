// Stand-in host: a console Minecraft server, not a real one. It loads one plugin as a server does
// (its plugin.yml names the main class) with the current folder as the server folder, beside the
// stand-in plugins "Vault" (an in-memory economy) and "PlaceholderAPI" when they are named, then
// runs the lines of standard input:
//   join NAME | op NAME | NAME /COMMAND ARGS | console /COMMAND ARGS | tab NAME /COMMAND ARGS
//   hold NAME SLOT | click NAME | inv NAME | papi NAME TEXT | time TICKS | stop
// Start: java -jar standin-host-1.0.jar PLUGIN.jar [Vault] [PlaceholderAPI]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleHost {

    private final File folder;
    private final PrintStream echo;
    private final List<String> printed = new ArrayList<>();
    private final Server server = new Server(this::print);
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;

    /**
     * standIns names the stand-in plugins to load: "Vault", "PlaceholderAPI".
     */
    public ConsoleHost(File folder, PrintStream echo, String... standIns) {
        this.folder = folder;
        this.echo = echo;
        Bukkit.setServer(server);
        for (String name : standIns) {
            JavaPlugin standIn = new JavaPlugin() {
            };
            standIn.init(server, name, new File(folder, "plugins/" + name));
            server.getPluginManager().addPlugin(standIn);
            server.getPluginManager().enablePlugin(standIn);
            if (name.equals("Vault")) {
                server.getServicesManager().register(Economy.class, new MemoryEconomy());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleHost host = new ConsoleHost(new File("."), out, Arrays.copyOfRange(args, 1, args.length));
        host.load(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, ConsoleHost.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            host.run(line);
        }
        host.run("stop");
    }

    /**
     * Loads and enables the plugin whose plugin.yml the loader holds.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name));
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            server.addCommand(new PluginCommand(command, plugin));
        }
        server.getPluginManager().addPlugin(plugin);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public Server getServer() {
        return server;
    }

    /**
     * Runs one input line and returns the lines it printed.
     */
    public List<String> run(String line) {
        int start = printed.size();
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "join" -> server.join(rest.trim());
                case "op" -> player(rest).setOp(true);
                case "console" -> command(console, rest);
                case "tab" -> tab(rest);
                case "hold" -> {
                    String[] parts = rest.split(" ");
                    int slot = Integer.parseInt(parts[1]);
                    if (slot < 0 || slot > 8) {
                        throw new IllegalArgumentException("Hotbar slots are 0-8: " + slot);
                    }
                    player(parts[0]).getInventory().setHeldItemSlot(slot);
                }
                case "click" -> click(player(rest));
                case "inv" -> inventory(player(rest));
                case "papi" -> {
                    String[] parts = rest.split(" ", 2);
                    print(PlaceholderAPI.setPlaceholders(player(parts[0]), parts.length > 1 ? parts[1] : ""));
                }
                case "time" -> {
                    World world = server.getWorlds().get(0);
                    world.setFullTime(world.getFullTime() + Long.parseLong(rest));
                }
                case "stop" -> server.getPluginManager().disablePlugin(plugin);
                default -> command(player(words[0]), rest);
            }
        } catch (RuntimeException e) {
            print("Error: " + e);
            e.printStackTrace();
        }
        return new ArrayList<>(printed.subList(start, printed.size()));
    }

    private void print(String line) {
        printed.add(line);
        echo.println(line);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name.trim());
        if (player == null) {
            throw new IllegalArgumentException("No such player: " + name);
        }
        return player;
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.trim().substring(1).split(" ");
        PluginCommand command = server.getPluginCommand(parts[0]);
        // A real server sends the command's usage text from plugin.yml when the executor returns
        // false; here an unknown command and a false result both give this one line.
        if (command == null || !command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            print("Unknown or unavailable command: /" + parts[0]);
        }
    }

    private void tab(String text) {
        String[] words = text.split(" ", 2);
        String[] parts = words[1].substring(1).split(" ", -1);
        PluginCommand command = server.getPluginCommand(parts[0]);
        List<String> completions = command == null ? List.of()
                : command.tabComplete(player(words[0]), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print(completions.toString());
    }

    private void click(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                hand.getType().isAir() ? null : hand, EquipmentSlot.HAND));
    }

    private void inventory(Player player) {
        ItemStack[] slots = player.getInventory().getStorageContents();
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) {
                ItemMeta meta = slots[slot].getItemMeta();
                print(slot + " " + slots[slot].getType() + " x" + slots[slot].getAmount() + " "
                        + ChatColor.stripColor(meta.getDisplayName()) + (meta.hasEnchants() ? " enchanted" : ""));
            }
        }
    }
}
