/*
 * Checks how right-clicks are handled for held banknotes and wallet boxes, by firing a
 * PlayerInteractEvent or a scripted click for Alex. Wallets are shulker boxes built by box, and
 * the tests show that only enchanted ones are opened. Each case checks the messages, cash, bank
 * and audit entries left behind.
 */
package com.lanlaria.money.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaria.money.PluginTestBase;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

class ListenerTest extends PluginTestBase {

    private ItemStack note(int value, int amount) {
        ItemStack note = plugin().getBanknoteManager().createBanknote(value);
        note.setAmount(amount);
        return note;
    }

    /**
     * The contents go into the box's block state, which must be set back on the meta, and the meta
     * on the item, for them to stay.
     */
    private ItemStack box(boolean enchanted, ItemStack... contents) {
        ItemStack box = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
        ShulkerBox state = (ShulkerBox) meta.getBlockState();
        state.getInventory().setContents(contents);
        meta.setBlockState(state);
        if (enchanted) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        }
        box.setItemMeta(meta);
        return box;
    }

    /**
     * Returns whether any handler cancelled the event, so false means nobody cancelled it.
     */
    private boolean interact(Action action, EquipmentSlot hand) {
        PlayerInteractEvent event = new PlayerInteractEvent(player("Alex"), action,
                player("Alex").getInventory().getItem(0), hand);
        host.getServer().getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void rightClickingBanknoteDepositsHeldStack() {
        // Slot 0 ends up with notes worth 4000, so the click deposits that stack alone and the
        // other 537 in notes stays as cash.
        run("Alex /kca dar Alex 4537", "hold Alex 0");

        assertEquals(List.of("[Alex] Has depositado $4.000 en el banco."), run("click Alex"));
        assertEquals(4000, bank("Alex"));
        assertEquals(537, cash("Alex"));
        assertTrue(audit().get(audit().size() - 1).contains("action=CASH_DEPOSIT | actor=Alex"));

        run("hold Alex 8");
        assertEquals(List.of(), run("click Alex"));
        assertEquals(4000, bank("Alex"));
    }

    @Test
    void leftClickOffHandAndOtherItemsAreIgnored() {
        player("Alex").getInventory().setItem(0, note(20, 3));
        assertFalse(interact(Action.LEFT_CLICK_AIR, EquipmentSlot.HAND));
        assertFalse(interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND));

        player("Alex").getInventory().setItem(0, new ItemStack(Material.PAPER));
        assertFalse(interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND));
        assertEquals(0, bank("Alex"));
    }

    @Test
    void failedBanknoteDepositChangesNothing() {
        // The bank refuses Alex here, so the click reports a failure and both 50 notes stay,
        // leaving cash at 100.
        boot(refusingDepositsTo(id("Alex")), "Vault");
        run("join Alex");
        player("Alex").getInventory().setItem(0, note(50, 2));

        assertEquals(List.of("[Alex] No se pudo depositar el billete."), run("click Alex"));
        assertEquals(100, cash("Alex"));
        assertEquals(0, bank("Alex"));
    }

    @Test
    void rightClickingWalletEmptiesIt() {
        // Two 1000s and three 5s make the 2015 that comes out as cash.
        player("Alex").getInventory().setItem(0, box(true, note(1000, 2), note(5, 3)));

        assertEquals(List.of("[Alex] Has sacado $2.015 de la cartera."), run("click Alex"));
        assertEquals(2015, cash("Alex"));
        ItemStack hand = player("Alex").getInventory().getItemInMainHand();
        // Once emptied, the wallet equals a bare box, so both its contents and its enchantment are
        // gone.
        assertEquals(box(false), hand);
        assertTrue(audit().get(0).contains("action=WALLET_WITHDRAW | actor=Alex")
                && audit().get(0).contains("amount=2015"));
    }

    @Test
    void fullInventoryKeepsWalletFull() {
        ItemStack wallet = box(true, note(1000, 2));
        player("Alex").getInventory().setItem(0, wallet);
        // With no free slot the wallet is not opened at all: it stays equal to the original and
        // nothing is audited.
        fill("Alex");

        assertEquals(List.of("[Alex] No hay espacio suficiente en el inventario para vaciar la cartera."), run("click Alex"));
        assertEquals(wallet, player("Alex").getInventory().getItemInMainHand());
        assertEquals(List.of(), audit());
    }

    @Test
    void plainOrCashlessBoxIsLeftAlone() {
        player("Alex").getInventory().setItem(0, box(false, note(1000, 2)));
        assertFalse(interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND));

        player("Alex").getInventory().setItem(0, box(true, new ItemStack(Material.DIAMOND, 3)));
        assertFalse(interact(Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        assertEquals(0, cash("Alex"));
    }
}
