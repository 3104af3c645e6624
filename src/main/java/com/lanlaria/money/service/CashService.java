package com.lanlaria.money.service;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.item.BanknoteManager;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Moves banknotes in and out of a player's storage slots. Every check works on a copy of the
 * slots, and a change is written back only once it has fully succeeded on that copy.
 */
public final class CashService {

    private final BanknoteManager banknoteManager;

    public CashService(MoneyPlugin plugin) {
        this.banknoteManager = plugin.getBanknoteManager();
    }

    public int getCashAmount(Player player) {
        return banknoteManager.getCashInInventory(player);
    }

    public boolean hasCash(Player player, int amount) {
        return getCashAmount(player) >= amount;
    }

    public List<ItemStack> createBanknotes(int amount) {
        return banknoteManager.createBanknotes(amount);
    }

    public boolean canReceive(Player player, List<ItemStack> items) {
        return add(copySlots(player), items);
    }

    /**
     * Checks room as if the removed stacks were gone first; false when they are not all there.
     */
    public boolean canReceiveAfterRemoving(Player player, List<ItemStack> removed, List<ItemStack> added) {
        ItemStack[] slots = copySlots(player);
        return remove(slots, removed) && add(slots, added);
    }

    /**
     * All or nothing: false, with the inventory untouched, when any stack is missing.
     */
    public boolean removeItems(Player player, List<ItemStack> items) {
        ItemStack[] slots = copySlots(player);
        if (!remove(slots, items)) {
            return false;
        }

        player.getInventory().setStorageContents(slots);
        return true;
    }

    /**
     * Callers check room first; whatever does not fit is not added.
     */
    public void giveItems(Player player, List<ItemStack> items) {
        ItemStack[] slots = copySlots(player);
        add(slots, items);
        player.getInventory().setStorageContents(slots);
    }

    public boolean giveCash(Player player, int amount) {
        List<ItemStack> notes = createBanknotes(amount);
        if (!canReceive(player, notes)) {
            return false;
        }

        giveItems(player, notes);
        return true;
    }

    /**
     * Removes notes summing to exactly the amount; false when no such set exists.
     */
    public boolean removeExactCash(Player player, int amount) {
        List<ItemStack> notes = banknoteManager.findExactCombination(player, amount);
        return notes != null && removeItems(player, notes);
    }

    /**
     * Removes the smallest set of notes covering the amount and gives the difference back as
     * notes. For example, removing 300 from a single 500 note returns 200.
     */
    public boolean removeCashAmount(Player player, int amount) {
        List<ItemStack> notes = banknoteManager.findSmallestCombinationAtLeast(player, amount);
        if (notes == null) {
            return false;
        }

        List<ItemStack> change = createBanknotes(banknoteManager.getTotalValue(notes) - amount);
        if (!canReceiveAfterRemoving(player, notes, change) || !removeItems(player, notes)) {
            return false;
        }

        giveItems(player, change);
        return true;
    }

    /**
     * Swaps notes worth at least the amount for the amount in notes no larger than maxDenomination,
     * plus the change in notes of any size.
     */
    public ExchangeResult exchange(Player player, int amount, int maxDenomination, int maxItems) {
        List<ItemStack> taken = banknoteManager.findSmallestCombinationAtLeast(player, amount);
        if (taken == null) {
            return ExchangeResult.INSUFFICIENT_CASH;
        }

        List<ItemStack> given;
        try {
            given = banknoteManager.createBanknotes(amount, maxDenomination);
        } catch (IllegalArgumentException ex) {
            return ExchangeResult.INVALID_DENOMINATION;
        }
        given.addAll(createBanknotes(banknoteManager.getTotalValue(taken) - amount));

        // Counted in notes, not stacks: 30 coins of $1 are 30 items.
        if (given.stream().mapToInt(ItemStack::getAmount).sum() > maxItems) {
            return ExchangeResult.TOO_MANY_ITEMS;
        }

        if (!canReceiveAfterRemoving(player, taken, given)) {
            return ExchangeResult.INVENTORY_FULL;
        }

        if (!removeItems(player, taken)) {
            return ExchangeResult.REMOVE_FAILED;
        }

        giveItems(player, given);
        return ExchangeResult.SUCCESS;
    }

    private static ItemStack[] copySlots(Player player) {
        ItemStack[] slots = player.getInventory().getStorageContents();
        for (int i = 0; i < slots.length; i++) {
            slots[i] = slots[i] == null || slots[i].getType().isAir() ? null : slots[i].clone();
        }
        return slots;
    }

    /**
     * Tops up similar stacks to their max stack size, then fills empty slots. False when something
     * is left over.
     */
    private static boolean add(ItemStack[] slots, List<ItemStack> items) {
        for (ItemStack item : items) {
            int left = item.getAmount();

            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(item)) {
                    int moved = Math.max(0, Math.min(left, slots[i].getMaxStackSize() - slots[i].getAmount()));
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    left -= moved;
                }
            }

            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] == null) {
                    slots[i] = item.clone();
                    slots[i].setAmount(Math.min(left, item.getMaxStackSize()));
                    left -= slots[i].getAmount();
                }
            }

            if (left > 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean remove(ItemStack[] slots, List<ItemStack> items) {
        for (ItemStack item : items) {
            int left = item.getAmount();

            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(item)) {
                    int taken = Math.min(left, slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() - taken);
                    left -= taken;
                    if (slots[i].getAmount() <= 0) {
                        slots[i] = null;
                    }
                }
            }

            if (left > 0) {
                return false;
            }
        }
        return true;
    }

    public enum ExchangeResult {
        SUCCESS,
        INSUFFICIENT_CASH,
        INVENTORY_FULL,
        TOO_MANY_ITEMS,
        INVALID_DENOMINATION,
        REMOVE_FAILED
    }
}
