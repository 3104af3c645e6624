// Stand-in for the Bukkit API's org.bukkit.Material: the item types used, with their stack sizes.
package org.bukkit;

public enum Material {
    AIR(0), DIAMOND(64), EMERALD(64), IRON_NUGGET(64), PAPER(64), SHULKER_BOX(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
