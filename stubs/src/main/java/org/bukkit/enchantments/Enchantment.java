// Stand-in for the Bukkit API's org.bukkit.enchantments.Enchantment: the one enchantment used.
package org.bukkit.enchantments;

public final class Enchantment {

    public static final Enchantment UNBREAKING = new Enchantment();

    private Enchantment() {
    }
}
