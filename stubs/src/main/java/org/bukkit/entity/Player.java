// Stand-in for the Bukkit API's org.bukkit.entity.Player: an online player with 36 storage slots,
// standing at the spawn of the first world. Messages print as "[NAME] text"; an op has every
// permission, anyone else none.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {

    private final Server server;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;

    public Player(Server server, UUID uniqueId, String name) {
        super(uniqueId, name);
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public Location getLocation() {
        return new Location(server.getWorlds().get(0), 0.5, 64, 0.5);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
