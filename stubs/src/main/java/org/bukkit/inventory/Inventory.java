// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory: a fixed number of slots, null
// when empty.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private final ItemStack[] slots;

    public Inventory(int size) {
        this.slots = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, slots.length);
    }

    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        // Items past the inventory size are dropped here, where Bukkit throws
        // IllegalArgumentException for a larger array.
        for (int i = 0; i < Math.min(items.length, slots.length); i++) {
            setItem(i, items[i]);
        }
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
