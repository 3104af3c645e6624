/*
 * Exercises how BanknoteManager splits an amount into stacks of notes and picks notes from a
 * player's holdings. Results are compared as value-x-amount strings built by describe, so each
 * assertion lists the stacks in order.
 */
package com.lanlaria.money.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanlaria.money.PluginTestBase;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class BanknoteManagerTest extends PluginTestBase {

    private BanknoteManager notes() {
        return plugin().getBanknoteManager();
    }

    /**
     * value x amount for each stack, in order.
     */
    private List<String> describe(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> notes().readValue(stack) + "x" + stack.getAmount()).toList();
    }

    @Test
    void greedySplitAndStackSizes() {
        // Greedy trace: 2537 takes 2000 (537 left), 500 (37), 20 (17), 10 (7), 5 (2) and 2 (0),
        // and larger values such as 1000 or 50 are skipped because they exceed the remainder.
        assertEquals(List.of("2000x1", "500x1", "20x1", "10x1", "5x1", "2x1"), describe(notes().createBanknotes(2537)));
        assertEquals(List.of("1x24", "1x6"), describe(notes().createBanknotes(30, 1)));
        // 59000 becomes two 25000 notes, each in its own stack, then 9000 as four 2000s stacked
        // together plus one 1000.
        assertEquals(List.of("25000x1", "25000x1", "2000x4", "1000x1"), describe(notes().createBanknotes(59000)));
        assertEquals(List.of(), notes().createBanknotes(0));
        assertThrows(IllegalArgumentException.class, () -> notes().createBanknotes(5, 0));
    }

    @Test
    void exactCombinationOrNone() {
        Map<Integer, Integer> counts = Map.of(50, 2, 20, 1);

        assertEquals(List.of("50x1", "20x1"), describe(notes().findExactCombination(counts, 70)));
        // 60 cannot be reached because 50 leaves 10 and only one 20 is held, and 121 is more than
        // the 120 held. An amount of 0 gives an empty list, not null.
        assertNull(notes().findExactCombination(counts, 60));
        assertNull(notes().findExactCombination(counts, 121));
        assertEquals(List.of(), notes().findExactCombination(counts, 0));
    }

    @Test
    void smallestCoveringSet() {
        run("Alex /kca dar Alex 50", "Alex /kca dar Alex 50", "Alex /kca dar Alex 20");

        // Both 70 and 100 cover 60, and 70 is smaller. Only 100 and 120 cover 71, so the two 50s
        // are chosen.
        assertEquals(List.of("50x1", "20x1"), describe(notes().findSmallestCombinationAtLeast(player("Alex"), 60)));
        assertEquals(List.of("50x2"), describe(notes().findSmallestCombinationAtLeast(player("Alex"), 71)));
        assertNull(notes().findSmallestCombinationAtLeast(player("Alex"), 121));
    }

    @Test
    void bestPaymentLeavesTheRestToTheBank() {
        run("Alex /kca dar Alex 700");
        // The 700 held is short of 730, so all of it is used with no change and the missing 30 is
        // left to the bank.
        BanknoteManager.CashSelection shortOfCash = notes().findBestPayment(player("Alex"), 730);
        assertEquals(700, shortOfCash.value());
        assertEquals(0, shortOfCash.change());

        run("Alex /kca dar Alex 50");
        BanknoteManager.CashSelection overpaid = notes().findBestPayment(player("Alex"), 730);
        assertEquals(750, overpaid.value());
        assertEquals(20, overpaid.change());
    }

    @Test
    void onlyTaggedNotesOfValidValuesCount() {
        // A value tag on its own does not make a note, and a tagged note worth 3, which is not a
        // denomination, also reads 0.
        ItemStack forged = new ItemStack(Material.PAPER);
        ItemMeta meta = forged.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin(), "value"), PersistentDataType.INTEGER, 500);
        forged.setItemMeta(meta);
        assertEquals(0, notes().readValue(forged));

        meta.getPersistentDataContainer().set(new NamespacedKey(plugin(), "banknote"), PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin(), "value"), PersistentDataType.INTEGER, 3);
        forged.setItemMeta(meta);
        assertEquals(0, notes().readValue(forged));
        assertThrows(IllegalArgumentException.class, () -> notes().createBanknote(3));
    }
}
