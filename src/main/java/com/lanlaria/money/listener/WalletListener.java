package com.lanlaria.money.listener;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.util.MoneyFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * The wallet is an enchanted shulker box holding cash. Right-clicking it in the main hand moves
 * everything it holds into the inventory, and the box turns back into a plain shulker box.
 */
public final class WalletListener implements Listener {

    private final MoneyPlugin plugin;

    public WalletListener(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND
                || event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        if (item == null
                || !(item.getItemMeta() instanceof BlockStateMeta meta)
                || !meta.hasEnchants()
                || !(meta.getBlockState() instanceof ShulkerBox box)) {
            return;
        }

        List<ItemStack> contents = Arrays.stream(box.getInventory().getContents())
                .filter(Objects::nonNull)
                .filter(stack -> !stack.getType().isAir())
                .toList();

        // A box without banknotes is not a wallet and is placed as usual.
        if (contents.stream().noneMatch(plugin.getBanknoteManager()::isBanknote)) {
            return;
        }

        event.setCancelled(true);

        Player player = event.getPlayer();
        if (!plugin.getCashService().canReceive(player, contents)) {
            player.sendMessage(ChatColor.RED + "No hay espacio suficiente en el inventario para vaciar la cartera.");
            return;
        }

        // The emptied box goes back into the hand before the contents are handed over, so they
        // cannot land in its slot.
        box.getInventory().clear();
        meta.setBlockState(box);
        meta.getEnchants().keySet().forEach(meta::removeEnchant);
        item.setItemMeta(meta);
        player.getInventory().setItemInMainHand(item);

        plugin.getCashService().giveItems(player, contents);

        int cash = plugin.getBanknoteManager().getTotalValue(contents);
        plugin.getMoneyAuditLogger().log("WALLET_WITHDRAW", player, null, cash, "wallet-to-cash");

        player.sendMessage(ChatColor.GREEN + "Has sacado $" + MoneyFormatter.formatMoney(cash) + " de la cartera.");
    }
}
