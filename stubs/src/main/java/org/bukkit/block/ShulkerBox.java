// Stand-in for the Bukkit API's org.bukkit.block.ShulkerBox: a block state with 27 slots.
package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.inventory.Inventory;

/**
 * A class here; in Bukkit, ShulkerBox is an interface.
 */
public class ShulkerBox implements BlockState {

    private final Inventory inventory = new Inventory(27);

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ShulkerBox copy() {
        ShulkerBox copy = new ShulkerBox();
        copy.inventory.setContents(inventory.getContents());
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ShulkerBox box && Arrays.equals(inventory.getContents(), box.inventory.getContents());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(inventory.getContents());
    }
}
