/*
 * Turns amounts of money into tagged cash items and back, and picks which cash in a player's
 * inventory covers a payment. Each item built here carries two persistent-data tags, a marker and
 * a face value. readValue accepts an item only when both tags are present and the value is one of
 * the fixed denominations, and the inventory and list readers all go through it. Payment searches
 * first collapse cash into a map from denomination to count, run a bounded knapsack over that map,
 * and then build fresh stacks split by each denomination's stack limit.
 */
package com.lanlaria.money.item;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class BanknoteManager {

    /**
     * Kept in descending order: the greedy split in createBanknotes and the knapsack both walk
     * this order, and safeUpperBound relies on VALUES[0] being the largest note.
     */
    private static final int[] VALUES = {25000, 10000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
    /**
     * Holds the same numbers as VALUES; readValue rejects any tagged item whose stored value is
     * not in this set.
     */
    private static final Set<Integer> VALID_VALUES = Set.of(
            1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 10000, 25000);
    private static final int MAX_SEARCH_VALUE = 2_000_000;

    private final NamespacedKey banknoteKey;
    private final NamespacedKey valueKey;
    private final int maxSearchValue;

    public BanknoteManager(MoneyPlugin plugin) {
        this.banknoteKey = new NamespacedKey(plugin, "banknote");
        this.valueKey = new NamespacedKey(plugin, "value");
        // The configured limit is clamped to the range 100,000 to 2,000,000. For example, 50,000
        // becomes 100,000, 5,000,000 becomes 2,000,000, and a missing key gives 2,000,000.
        this.maxSearchValue = Math.max(100_000, Math.min(plugin.getConfig()
                .getInt("cash.max-operation-amount", MAX_SEARCH_VALUE), MAX_SEARCH_VALUE));
    }

    public int[] getValues() {
        // Returns a copy so that callers cannot reorder or change the shared denomination table.
        return VALUES.clone();
    }

    public ItemStack createBanknote(int value) {
        validateValue(value);

        ItemStack item = new ItemStack(getMaterial(value));
        ItemMeta meta = item.getItemMeta();

        // An item without meta gets no tags, so readValue later reads it as 0.
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(getName(value));
        meta.setLore(List.of(
                ChatColor.GRAY + "Dinero en efectivo",
                ChatColor.GRAY + "Valor: $" + MoneyFormatter.formatMoney(value),
                "",
                ChatColor.YELLOW + "Clic derecho para depositar"
        ));

        // Adds level 1 with the level restriction ignored, and the next flag hides the enchantment
        // from the tooltip.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.setMaxStackSize(getMaxStackSize(value));

        // readValue checks exactly these two tags.
        meta.getPersistentDataContainer().set(banknoteKey, PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(valueKey, PersistentDataType.INTEGER, value);

        item.setItemMeta(meta);
        return item;
    }

    public boolean isBanknote(ItemStack item) {
        return readValue(item) > 0;
    }

    public int readValue(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return 0;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return 0;
        }

        Boolean isBanknote = meta.getPersistentDataContainer()
                .get(banknoteKey, PersistentDataType.BOOLEAN);

        Integer value = meta.getPersistentDataContainer()
                .get(valueKey, PersistentDataType.INTEGER);

        // A missing marker, a missing value or a value outside the fixed set all make the item
        // count as non-cash.
        if (!Boolean.TRUE.equals(isBanknote) || value == null || !VALID_VALUES.contains(value)) {
            return 0;
        }

        return value;
    }

    public int getValue(ItemStack item) {
        return readValue(item);
    }

    public int getCashInInventory(Player player) {
        if (player == null) {
            return 0;
        }

        // The sum is kept in a long and saturates at Integer.MAX_VALUE instead of wrapping. Null
        // or empty slots read as 0 and are skipped.
        long total = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            int value = readValue(item);
            if (value <= 0) {
                continue;
            }

            total += (long) value * item.getAmount();
            if (total >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }

        return (int) total;
    }

    public Map<Integer, Integer> getCashBreakdown(Player player) {
        Map<Integer, Integer> counts = getDenominationCounts(player);
        Map<Integer, Integer> breakdown = new LinkedHashMap<>();

        // Reorders the slot-order counts into descending denomination order and drops absent
        // denominations.
        for (int value : VALUES) {
            int amount = counts.getOrDefault(value, 0);
            if (amount > 0) {
                breakdown.put(value, amount);
            }
        }

        return breakdown;
    }

    public Map<Integer, Integer> getDenominationCounts(Player player) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        if (player == null) {
            return counts;
        }

        for (ItemStack item : player.getInventory().getStorageContents()) {
            int value = readValue(item);
            if (value > 0) {
                counts.merge(value, item.getAmount(), Integer::sum);
            }
        }

        return counts;
    }

    public List<ItemStack> createBanknotes(int amount) {
        return createBanknotes(amount, Integer.MAX_VALUE);
    }

    public List<ItemStack> createBanknotes(int amount, int maxValue) {
        if (amount <= 0) {
            return new ArrayList<>();
        }
        // A non-positive amount returns an empty list before maxValue is checked.
        if (maxValue <= 0) {
            throw new IllegalArgumentException("maxValue must be positive");
        }

        List<ItemStack> banknotes = new ArrayList<>();
        int remaining = amount;

        // Greedy split, largest note first. For 3,700 it takes one each of 2,000, 1,000, 500 and
        // 200, leaving 0.
        for (int value : VALUES) {
            if (value > maxValue) {
                continue;
            }

            int quantity = remaining / value;
            if (quantity <= 0) {
                continue;
            }

            int maxStack = getMaxStackSize(value);
            // A run longer than the stack limit is split. For example, 30 coins of 1 with a limit
            // of 24 become stacks of 24 and 6.
            while (quantity > 0) {
                int stackAmount = Math.min(quantity, maxStack);
                banknotes.add(createBanknote(value, stackAmount));
                quantity -= stackAmount;
                remaining -= value * stackAmount;
            }
        }

        // Throws if any part of the amount is left over after every allowed denomination has been
        // tried.
        if (remaining != 0) {
            throw new IllegalArgumentException("Amount cannot be represented by the configured denominations: " + amount);
        }

        return banknotes;
    }

    private ItemStack createBanknote(int value, int amount) {
        ItemStack item = createBanknote(value);
        item.setAmount(amount);
        return item;
    }

    public List<ItemStack> getBanknotesFromInventory(Player player) {
        if (player == null) {
            return List.of();
        }

        List<ItemStack> result = new ArrayList<>();

        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (readValue(item) > 0) {
                // Returns clones, so changes to the result do not touch the inventory slots.
                result.add(item.clone());
            }
        }

        return result;
    }

    public List<ItemStack> findExactCombination(Player player, int target) {
        if (player == null || target < 0) {
            return null;
        }
        return findExactCombination(getDenominationCounts(player), target);
    }

    /**
     * Stacks of the same denomination are merged into one count before the search.
     */
    public List<ItemStack> findExactCombination(List<ItemStack> cash, int target) {
        if (cash == null || target < 0) {
            return null;
        }
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (ItemStack item : cash) {
            int value = readValue(item);
            if (value > 0) {
                counts.merge(value, item.getAmount(), Integer::sum);
            }
        }
        return findExactCombination(counts, target);
    }

    public List<ItemStack> findExactCombination(Map<Integer, Integer> counts, int target) {
        if (counts == null || target < 0) {
            return null;
        }
        // With upperBound equal to target, the limit never exceeds target. An unreachable target
        // therefore falls back to a smaller sum, which is why the value is compared again.
        Selection selection = findBestSelection(counts, target, target);
        return selection == null || selection.value != target ? null : selection.items;
    }

    public List<ItemStack> findSmallestCombinationAtLeast(Player player, int target) {
        if (player == null || target <= 0) {
            return null;
        }
        Selection selection = findBestSelection(getDenominationCounts(player), target, safeUpperBound(target));
        // When no sum between target and the capped limit is reachable, the search falls back to a
        // smaller sum, so the value is checked again.
        return selection == null || selection.value < target ? null : selection.items;
    }

    public CashSelection findBestPayment(Player player, int target) {
        if (player == null || target <= 0) {
            return null;
        }
        Map<Integer, Integer> counts = getDenominationCounts(player);
        int upperBound = safeUpperBound(target);
        // With requireTarget false a selection is still returned when the cash falls short. For
        // example, two 200 notes against a target of 300 give 400, while a single 100 note gives
        // 100.
        Selection selection = findBestSelection(counts, target, upperBound, false);
        if (selection == null) {
            return null;
        }
        // Change is the overpayment, such as 100 for 400 against 300, and 0 when the selection is
        // below the target.
        return new CashSelection(selection.items, selection.value,
                selection.value >= target ? selection.value - target : 0);
    }

    private Selection findBestSelection(Map<Integer, Integer> counts, int target, int upperBound) {
        return findBestSelection(counts, target, upperBound, true);
    }

    private Selection findBestSelection(Map<Integer, Integer> counts, int target, int upperBound,
            boolean requireTarget) {
        if (target < 0 || upperBound < 0) {
            return null;
        }
        int total = getTotalValue(counts);
        if (requireTarget && total < target) {
            return null;
        }

        // The search never goes past the cash held, the caller's bound or the configured cap. Each
        // array below holds limit + 1 entries, which can reach 2,000,001.
        int limit = Math.min(upperBound, Math.min(total, maxSearchValue));
        if (requireTarget && limit < target) {
            return null;
        }

        boolean[] reachable = new boolean[limit + 1];
        int[] previousAmount = new int[limit + 1];
        int[] previousValue = new int[limit + 1];
        int[] previousQuantity = new int[limit + 1];
        // A value of -1 means no predecessor is recorded. Amount 0 keeps it, which ends the
        // reconstruction.
        Arrays.fill(previousAmount, -1);
        reachable[0] = true;

        // Bounded knapsack: each denomination's count is split into chunks of 1, 2, 4, ...
        for (int value : VALUES) {
            int available = counts.getOrDefault(value, 0);
            if (available <= 0) {
                continue;
            }

            // Binary splitting turns a count into chunks 1, 2, 4 and so on, with the last chunk
            // trimmed. A count of 5 becomes 1, 2 and 2, and any count from 0 to 5 is a sum of
            // distinct chunks.
            int chunk = 1;
            int remaining = available;
            while (remaining > 0) {
                int quantity = Math.min(chunk, remaining);
                long weightLong = (long) value * quantity;
                if (weightLong <= limit) {
                    int weight = (int) weightLong;
                    // Sums are scanned from high to low so that amount - weight still reflects
                    // only earlier chunks. Each chunk is therefore used at most once.
                    for (int amount = limit; amount >= weight; amount--) {
                        // Only the first predecessor found is kept. Following the chain back uses
                        // chunks in strictly earlier order, so no denomination is used more than
                        // it is available.
                        if (!reachable[amount] && reachable[amount - weight]) {
                            reachable[amount] = true;
                            previousAmount[amount] = amount - weight;
                            previousValue[amount] = value;
                            previousQuantity[amount] = quantity;
                        }
                    }
                }
                remaining -= quantity;
                chunk <<= 1;
            }
        }

        int selectedAmount = -1;
        // Testing target > limit first keeps reachable[target] from being read out of bounds.
        if (target > limit || !reachable[target]) {
            for (int amount = target + 1; amount <= limit; amount++) {
                if (reachable[amount]) {
                    selectedAmount = amount;
                    break;
                }
            }
            if (selectedAmount < 0) {
                // If nothing at or above the target is reachable, the largest reachable sum below
                // the target is chosen, which may be 0 and give an empty list.
                for (int amount = Math.min(target - 1, limit); amount >= 0; amount--) {
                    if (reachable[amount]) {
                        selectedAmount = amount;
                        break;
                    }
                }
            }
        } else {
            selectedAmount = target;
        }
        if (selectedAmount < 0) {
            return null;
        }

        Map<Integer, Integer> selectedCounts = new LinkedHashMap<>();
        int current = selectedAmount;
        // Walks the predecessor chain from the chosen sum down to 0, adding up how many of each
        // denomination were used.
        while (current > 0) {
            int previous = previousAmount[current];
            if (previous < 0) {
                return null;
            }
            int value = previousValue[current];
            int quantity = previousQuantity[current];
            selectedCounts.merge(value, quantity, Integer::sum);
            current = previous;
        }

        List<ItemStack> result = new ArrayList<>();
        // Builds new banknote stacks in descending denomination order and does not return the
        // player's own item instances.
        for (int value : VALUES) {
            int quantity = selectedCounts.getOrDefault(value, 0);
            int maxStack = getMaxStackSize(value);
            while (quantity > 0) {
                int stackAmount = Math.min(quantity, maxStack);
                result.add(createBanknote(value, stackAmount));
                quantity -= stackAmount;
            }
        }

        return new Selection(selectedAmount, result);
    }

    private int safeUpperBound(int target) {
        // No minimal overpayment can reach target + 25,000, because removing any single note (at
        // most 25,000) would still cover the target. For a target of 300 the bound is 25,299,
        // further capped by maxSearchValue.
        long upper = (long) target + VALUES[0] - 1L;
        return (int) Math.min(Math.min(upper, Integer.MAX_VALUE), maxSearchValue);
    }

    public int getTotalValue(List<ItemStack> items) {
        if (items == null) {
            return 0;
        }

        long total = 0;
        for (ItemStack item : items) {
            int value = readValue(item);
            if (value <= 0) {
                continue;
            }

            total += (long) value * item.getAmount();
            if (total >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }

        return (int) total;
    }

    /**
     * Saturates at Integer.MAX_VALUE like the list version, so a limit computed from it cannot
     * wrap negative.
     */
    private int getTotalValue(Map<Integer, Integer> counts) {
        long total = 0;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            total += (long) entry.getKey() * entry.getValue();
            if (total >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        return (int) total;
    }

    private void validateValue(int value) {
        if (!VALID_VALUES.contains(value)) {
            throw new IllegalArgumentException("Valor de billete inválido: " + value);
        }
    }

    private Material getMaterial(int value) {
        if (value == 1 || value == 2 || value == 5) {
            return Material.IRON_NUGGET;
        }

        if (value == 10000) {
            return Material.EMERALD;
        }

        if (value == 25000) {
            return Material.DIAMOND;
        }

        return Material.PAPER;
    }

    private String getName(int value) {
        if (value == 1 || value == 2 || value == 5) {
            return ChatColor.GRAY + "Moneda de $" + MoneyFormatter.formatMoney(value);
        }

        if (value == 10000) {
            return ChatColor.GREEN + "Esmeralda de $10.000";
        }

        if (value == 25000) {
            return ChatColor.AQUA + "Diamante de $25.000";
        }

        return ChatColor.GREEN + "Billete de $" + MoneyFormatter.formatMoney(value);
    }

    /**
     * Coins stack to 24, lower notes to 12, middle notes to 8, 1,000 and 2,000 to 4, and 10,000
     * and 25,000 to 1.
     */
    private int getMaxStackSize(int value) {
        if (value == 1 || value == 2 || value == 5) {
            return 24;
        }

        if (value == 10 || value == 20 || value == 50) {
            return 12;
        }

        if (value == 100 || value == 200 || value == 500) {
            return 8;
        }

        if (value == 1000 || value == 2000) {
            return 4;
        }

        return 1;
    }

    /**
     * Result of findBestPayment: the chosen stacks in a list that is copied and made read-only,
     * the total they are worth, and the change owed.
     */
    public static final class CashSelection {
        private final List<ItemStack> items;
        private final int value;
        private final int change;

        public CashSelection(List<ItemStack> items, int value, int change) {
            this.items = Collections.unmodifiableList(new ArrayList<>(items));
            this.value = value;
            this.change = change;
        }

        public List<ItemStack> items() {
            return items;
        }

        public int value() {
            return value;
        }

        public int change() {
            return change;
        }
    }

    /**
     * Internal search result pairing the sum reached with its stacks. Callers compare the sum
     * against the target themselves.
     */
    private static final class Selection {
        private final int value;
        private final List<ItemStack> items;

        private Selection(int value, List<ItemStack> items) {
            this.value = value;
            this.items = items;
        }
    }
}
