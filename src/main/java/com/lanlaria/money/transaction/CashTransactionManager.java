/*
 * Moves money between a player's Vault bank balance and banknote items in their inventory.
 * Withdrawals turn balance into notes, deposits turn notes back into balance and hand out change,
 * and purchases pay a price with a chosen set of notes while the bank covers any part the notes
 * don't. Each operation validates its input, then checks funds and inventory space before changing
 * anything. Every outcome is reported through TransactionResult. The collaborators are fetched
 * from the plugin once, at construction.
 */
package com.lanlaria.money.transaction;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.item.BanknoteManager;
import com.lanlaria.money.service.CashService;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class CashTransactionManager {
    private final MoneyPlugin plugin;
    private final BanknoteManager banknoteManager;
    private final CashService cashService;
    /**
     * Resolved once in the constructor and reused by every operation.
     */
    private final Economy economy;

    public CashTransactionManager(MoneyPlugin plugin) {
        this.plugin = plugin;
        this.banknoteManager = plugin.getBanknoteManager();
        this.cashService = plugin.getCashService();
        this.economy = plugin.getVaultManager().getEconomy();
    }

    /**
     * Converts amount from the bank balance into banknote items. The limit, balance and
     * inventory-space checks all run before economy.withdrawPlayer, so a full inventory leaves the
     * balance untouched. The withdrawal is recorded against the limit only after the notes are
     * given, and only when applyLimit is true.
     */
    public TransactionResult withdraw(Player player, int amount, boolean applyLimit) {
        if (player == null) {
            // A null player is reported as INVALID_AMOUNT too; there is no separate result for it.
            return TransactionResult.INVALID_AMOUNT;
        }
        if (amount <= 0) {
            return TransactionResult.INVALID_AMOUNT;
        }
        if (applyLimit && !plugin.getWithdrawalLimitManager().canWithdraw(player.getUniqueId(), amount)) {
            return TransactionResult.WITHDRAWAL_LIMIT;
        }
        if (economy.getBalance(player) < amount) {
            return TransactionResult.INSUFFICIENT_BANK;
        }

        // The notes are built first so that the space check tests the exact stacks that are given
        // later.
        List<ItemStack> items = banknoteManager.createBanknotes(amount);
        if (!cashService.canReceive(player, items)) {
            return TransactionResult.INVENTORY_FULL;
        }

        EconomyResponse response = economy.withdrawPlayer(player, amount);
        if (!response.transactionSuccess()) {
            return TransactionResult.ECONOMY_ERROR;
        }

        cashService.giveItems(player, items);
        if (applyLimit) {
            plugin.getWithdrawalLimitManager().recordWithdrawal(player.getUniqueId(), amount);
        }
        return TransactionResult.SUCCESS;
    }

    /**
     * Turns notes worth at least amount into bank balance. Example: amount 30, where
     * findSmallestCombinationAtLeast selects notes worth 50, gives change 20. Notes for 20 are
     * created, and space is checked as if the selected notes were already removed.
     */
    public TransactionResult deposit(Player player, int amount) {
        if (player == null) {
            return TransactionResult.INVALID_AMOUNT;
        }
        if (amount <= 0) {
            return TransactionResult.INVALID_AMOUNT;
        }

        // This is a quick total check before searching for a combination of notes.
        if (cashService.getCashAmount(player) < amount) {
            return TransactionResult.INSUFFICIENT_CASH;
        }

        List<ItemStack> selected = banknoteManager.findSmallestCombinationAtLeast(player, amount);
        if (selected == null) {
            return TransactionResult.INSUFFICIENT_CASH;
        }

        int selectedValue = banknoteManager.getTotalValue(selected);
        int change = selectedValue - amount;
        List<ItemStack> changeItems = banknoteManager.createBanknotes(change);
        if (!cashService.canReceiveAfterRemoving(player, selected, changeItems)) {
            return TransactionResult.INVENTORY_FULL;
        }
        if (!cashService.removeItems(player, selected)) {
            return TransactionResult.TRANSACTION_ERROR;
        }

        EconomyResponse response = economy.depositPlayer(player, amount);
        if (!response.transactionSuccess()) {
            // If the economy deposit fails, the removed notes are returned only when they fit.
            // Otherwise they stay removed and TRANSACTION_ERROR is reported.
            if (!cashService.canReceive(player, selected)) {
                return TransactionResult.TRANSACTION_ERROR;
            }
            cashService.giveItems(player, selected);
            return TransactionResult.ECONOMY_ERROR;
        }

        cashService.giveItems(player, changeItems);
        return TransactionResult.successWithChange(change);
    }

    /**
     * Pays price with the notes picked by findBestPayment and takes any remainder from the bank.
     * Example: for price 100, notes worth 60 need 40 from the bank and give no change. Notes worth
     * 120 need nothing from the bank and give 20 in change.
     */
    public TransactionResult processPurchase(Player player, int price) {
        if (player == null) {
            return TransactionResult.INVALID_AMOUNT;
        }
        if (price <= 0) {
            return TransactionResult.INVALID_AMOUNT;
        }

        int cash = cashService.getCashAmount(player);
        // The balance is floored to whole units, so 39.99 counts as 39. The sum is taken as a long
        // so that cash plus bank cannot overflow an int.
        int bank = (int) Math.floor(economy.getBalance(player));
        if ((long) cash + bank < price) {
            return TransactionResult.INSUFFICIENT_FUNDS;
        }

        BanknoteManager.CashSelection option = banknoteManager.findBestPayment(player, price);
        if (option == null) {
            return TransactionResult.TRANSACTION_ERROR;
        }

        int cashPaid = option.value();
        int bankNeeded = Math.max(0, price - cashPaid);
        int change = Math.max(0, cashPaid - price);

        if (bank < bankNeeded) {
            return TransactionResult.INSUFFICIENT_BANK;
        }

        List<ItemStack> changeItems = banknoteManager.createBanknotes(change);
        if (!cashService.canReceiveAfterRemoving(player, option.items(), changeItems)) {
            return TransactionResult.INVENTORY_FULL;
        }

        // Bank money is taken before the notes are removed. If removal then fails, the same amount
        // is deposited back before TRANSACTION_ERROR is returned.
        if (bankNeeded > 0) {
            EconomyResponse response = economy.withdrawPlayer(player, bankNeeded);
            if (!response.transactionSuccess()) {
                return TransactionResult.ECONOMY_ERROR;
            }
        }

        if (!cashService.removeItems(player, option.items())) {
            if (bankNeeded > 0) {
                economy.depositPlayer(player, bankNeeded);
            }
            return TransactionResult.TRANSACTION_ERROR;
        }

        cashService.giveItems(player, changeItems);
        return TransactionResult.successWithChange(change);
    }

    /**
     * All failure constants carry identical fields (false, 0), so only a reference comparison
     * tells them apart. Success results carry the change that was given.
     */
    public static final class TransactionResult {
        public static final TransactionResult SUCCESS = new TransactionResult(true, 0);
        public static final TransactionResult INVALID_AMOUNT = new TransactionResult(false, 0);
        public static final TransactionResult INSUFFICIENT_BANK = new TransactionResult(false, 0);
        public static final TransactionResult INSUFFICIENT_CASH = new TransactionResult(false, 0);
        public static final TransactionResult INSUFFICIENT_FUNDS = new TransactionResult(false, 0);
        public static final TransactionResult WITHDRAWAL_LIMIT = new TransactionResult(false, 0);
        public static final TransactionResult INVENTORY_FULL = new TransactionResult(false, 0);
        public static final TransactionResult ECONOMY_ERROR = new TransactionResult(false, 0);
        public static final TransactionResult TRANSACTION_ERROR = new TransactionResult(false, 0);

        private final boolean success;
        private final int change;

        private TransactionResult(boolean success, int change) {
            this.success = success;
            this.change = change;
        }

        /**
         * Reuses the shared SUCCESS for zero or negative change, so a result identical to SUCCESS
         * means no change was given.
         */
        public static TransactionResult successWithChange(int change) {
            if (change <= 0) {
                return SUCCESS;
            }
            return new TransactionResult(true, change);
        }

        public boolean isSuccess() {
            return success;
        }

        public int getChange() {
            return change;
        }
    }
}
