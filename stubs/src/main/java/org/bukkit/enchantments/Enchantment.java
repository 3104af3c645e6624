// Stand-in for the Bukkit API's org.bukkit.enchantments.Enchantment: the one enchantment used.
package org.bukkit.enchantments;

public final class Enchantment {

    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final String key;

    private Enchantment(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
