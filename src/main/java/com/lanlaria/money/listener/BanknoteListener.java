/*
 * Handles main-hand right-clicks in the air or on a block by reading a banknote value from the
 * held item and depositing value times stack size through the cash transaction manager. A
 * successful deposit is written to the audit log with the returned change, and the player is told
 * the amount. An item with no banknote value passes through untouched. A failed deposit still
 * leaves the event cancelled but only sends an error message.
 */
package com.lanlaria.money.listener;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.transaction.CashTransactionManager;
import com.lanlaria.money.util.MoneyFormatter;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking with a banknote in the main hand deposits the whole held stack into the bank.
 */
public final class BanknoteListener implements Listener {

    private final MoneyPlugin plugin;

    public BanknoteListener(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // && binds tighter than ||, so this returns for any off-hand event and for any action that
        // is neither kind of right-click.
        if (event.getHand() != EquipmentSlot.HAND
                || event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        int value = plugin.getBanknoteManager().readValue(item);
        // readValue decides what a banknote is, and a result of zero or less ends handling before
        // the event is cancelled, so ordinary items keep their normal use.
        if (value <= 0) {
            return;
        }

        // Cancelled so the note is never used as an ordinary item.
        event.setCancelled(true);

        Player player = event.getPlayer();
        // The whole held stack is deposited at once; three $500 notes give 1500.
        int amount = value * item.getAmount();
        CashTransactionManager.TransactionResult result = plugin.getCashTransactionManager().deposit(player, amount);

        if (!result.isSuccess()) {
            player.sendMessage(ChatColor.RED + "No se pudo depositar el billete.");
            return;
        }

        // The change reported by the deposit is recorded only in the audit note, not in the
        // player's message.
        plugin.getMoneyAuditLogger().log("CASH_DEPOSIT", player, null, amount, "cash-to-bank change=" + result.getChange());

        player.sendMessage(ChatColor.GREEN + "Has depositado $" + MoneyFormatter.formatMoney(amount) + " en el banco.");
    }
}
