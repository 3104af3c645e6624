package com.lanlaria.money.economy;

import com.lanlaria.money.MoneyPlugin;

import net.milkbowl.vault.economy.Economy;

/**
 * Finds the economy that Vault serves. getEconomy stays null until setupEconomy has succeeded.
 */
public final class VaultManager {

    private final MoneyPlugin plugin;
    private Economy economy;

    public VaultManager(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * True only when the Vault plugin is loaded and an Economy provider is registered.
     */
    public boolean setupEconomy() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }

        economy = plugin.getServer().getServicesManager().load(Economy.class);
        return economy != null;
    }

    public Economy getEconomy() {
        return economy;
    }
}
