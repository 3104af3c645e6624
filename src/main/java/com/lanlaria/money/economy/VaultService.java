/*
 * Moves money between players and the Vault economy reached through the plugin, reducing each
 * result to a boolean. Both operations turn down a null player or a non-positive amount before
 * touching the economy. The Player overloads only cast to OfflinePlayer, so online and offline
 * players share one path.
 */
package com.lanlaria.money.economy;

import com.lanlaria.money.MoneyPlugin;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class VaultService {

    private final MoneyPlugin plugin;

    public VaultService(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean withdraw(Player player, int amount) {
        return withdraw((OfflinePlayer) player, amount);
    }

    public boolean withdraw(OfflinePlayer player, int amount) {
        if (player == null || amount <= 0) {
            return false;
        }

        EconomyResponse response = plugin.getVaultManager().getEconomy().withdrawPlayer(player, amount);
        // A null response counts as failure, the same as a response that reports no success.
        return response != null && response.transactionSuccess();
    }

    public boolean deposit(Player player, int amount) {
        return deposit((OfflinePlayer) player, amount);
    }

    public boolean deposit(OfflinePlayer player, int amount) {
        if (player == null || amount <= 0) {
            return false;
        }

        EconomyResponse response = plugin.getVaultManager().getEconomy().depositPlayer(player, amount);
        return response != null && response.transactionSuccess();
    }
}
