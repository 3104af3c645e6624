/*
 * Moves money between a player's bank balance in the Vault economy and banknote items in their
 * inventory, and settles shop purchases and sales between players with an optional tax share.
 * Withdrawals, cash deposits and purchases first validate input and check funds and inventory
 * space, then take a non-blocking lock on the acting player from the shared lock map, run the
 * economy and item steps in a fixed order, and undo earlier steps when a later one fails. Payees
 * who are online and have inventory room are paid in banknotes; the others are paid into their
 * bank balance. Every result is a MoneyTransactionOutcome holding either an error code with a
 * message key or the change and payment split.
 */
package com.lanlaria.money.transaction;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.economy.VaultService;
import com.lanlaria.money.item.BanknoteManager;
import com.lanlaria.money.service.CashService;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class MoneyTransactionServiceImpl implements MoneyTransactionService {

    private final MoneyPlugin plugin;
    private final BanknoteManager banknoteManager;
    private final CashService cashService;
    private final VaultService vaultService;
    /**
     * Maps a player UUID to the token of the operation that currently holds that player. An entry
     * exists only while such an operation runs, so a second concurrent call for the same player
     * gets "player-busy" instead of waiting.
     */
    private final ConcurrentHashMap<UUID, Object> locks = new ConcurrentHashMap<>();

    public MoneyTransactionServiceImpl(MoneyPlugin plugin) {
        this.plugin = plugin;
        this.banknoteManager = plugin.getBanknoteManager();
        this.cashService = plugin.getCashService();
        // This instance builds its own VaultService for deposits and withdrawals, while balance
        // reads go through the plugin's vault manager economy.
        this.vaultService = new VaultService(plugin);
    }

    @Override
    public MoneyTransactionOutcome withdrawToCash(UUID playerUuid, int amount) {
        if (playerUuid == null || amount <= 0) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "invalid-amount");
        }

        // getPlayer returns null for offline players, and a withdrawal needs the online player's
        // inventory to hand over the notes.
        Player player = plugin.getServer().getPlayer(playerUuid);
        if (player == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-offline");
        }

        // Check withdrawal limit
        if (!plugin.getWithdrawalLimitManager().canWithdraw(playerUuid, amount)) {
            return error(MoneyTransactionOutcome.ErrorCode.WITHDRAWAL_LIMIT, "withdrawal-limit");
        }

        double balance = plugin.getVaultManager().getEconomy().getBalance(player);
        // The balance is a double compared against the int amount, so a balance of 99.5 rejects a
        // request for 100.
        if (balance < amount) {
            return error(MoneyTransactionOutcome.ErrorCode.INSUFFICIENT_FUNDS, "insufficient-funds");
        }

        // Check inventory
        List<ItemStack> notes = banknoteManager.createBanknotes(amount);
        // The notes are built once so that the space check and the later giveItems use the same
        // stacks.
        if (!cashService.canReceive(player, notes)) {
            return error(MoneyTransactionOutcome.ErrorCode.INVENTORY_FULL, "inventory-full");
        }

        // The lock is taken only after the read-only checks, and acquire never waits, so a player
        // with another operation in progress gets an error at once.
        Object lock = acquire(playerUuid);
        if (lock == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-busy");
        }

        try {
            if (!vaultService.withdraw(player, amount)) {
                return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "vault-withdraw-failed");
            }

            try {
                cashService.giveItems(player, notes);
            } catch (RuntimeException e) {
                // The bank withdrawal already succeeded, so a failure while handing out notes
                // deposits the amount back; the refund result is only logged.
                boolean refunded = vaultService.deposit(player, amount);
                plugin.getLogger().severe("No se pudo entregar efectivo a " + player.getName() + ". Reembolso=" + refunded);
                return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "give-items-failed");
            }

            // Record withdrawal in limit manager
            plugin.getWithdrawalLimitManager().recordWithdrawal(playerUuid, amount);

            // The withdrawal is recorded against the limit only after the notes were delivered, so
            // failed attempts do not count toward it.
            return MoneyTransactionOutcome.success(0);
        } finally {
            // The finally block releases the lock on every return inside the try, including the
            // early error returns.
            release(playerUuid, lock);
        }
    }

    @Override
    public MoneyTransactionOutcome depositFromCash(UUID playerUuid, int amount) {
        if (playerUuid == null || amount <= 0) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "invalid-amount");
        }

        Player player = plugin.getServer().getPlayer(playerUuid);
        if (player == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-offline");
        }

        // Find smallest combination of notes that covers the amount
        List<ItemStack> selectedNotes = banknoteManager.findSmallestCombinationAtLeast(player, amount);
        // A null result means the notes in the inventory cannot cover the amount.
        if (selectedNotes == null) {
            return error(MoneyTransactionOutcome.ErrorCode.INSUFFICIENT_FUNDS, "insufficient-cash");
        }

        int totalValue = banknoteManager.getTotalValue(selectedNotes);
        // Example: depositing 70 when the smallest covering set is two notes of 50 gives a
        // totalValue of 100 and a change of 30, which comes back as new notes.
        int change = totalValue - amount;
        List<ItemStack> changeNotes = banknoteManager.createBanknotes(change);

        // Check if we can hold the change
        if (!cashService.canReceiveAfterRemoving(player, selectedNotes, changeNotes)) {
            // The space check counts the slots freed by removing the selected notes, because the
            // change is handed out after they are gone.
            return error(MoneyTransactionOutcome.ErrorCode.INVENTORY_FULL, "inventory-full");
        }

        Object lock = acquire(playerUuid);
        if (lock == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-busy");
        }

        // The bank is credited before the notes are removed; if removal fails, the same amount is
        // withdrawn again before returning.
        try {
            // Deposit to vault
            if (!vaultService.deposit(player, amount)) {
                return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "vault-deposit-failed");
            }

            // Remove note items
            if (!cashService.removeItems(player, selectedNotes)) {
                // Rollback
                vaultService.withdraw(player, amount);
                return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "remove-items-failed");
            }

            // Give change
            cashService.giveItems(player, changeNotes);

            return MoneyTransactionOutcome.success(change);
        } finally {
            release(playerUuid, lock);
        }
    }

    @Override
    public MoneyTransactionOutcome processPurchase(UUID buyerUuid, UUID shopOwnerUuid, int price) {
        // Delegates with no tax recipient and a tax of 0.
        return processPurchase(buyerUuid, shopOwnerUuid, price, null, 0);
    }

    @Override
    public MoneyTransactionOutcome processPurchase(UUID buyerUuid, UUID shopOwnerUuid, int price, UUID taxRecipientUuid, int taxAmount) {
        // The tax must lie between 0 and the price inclusive, and a null shop owner is accepted.
        if (buyerUuid == null || price <= 0 || taxAmount < 0 || taxAmount > price) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "invalid-amount");
        }

        Player buyer = plugin.getServer().getPlayer(buyerUuid);
        if (buyer == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-offline");
        }

        // The selection holds the notes picked from the buyer's inventory together with their
        // total value; null means no payment could be put together.
        BanknoteManager.CashSelection selection = banknoteManager.findBestPayment(buyer, price);
        if (selection == null) {
            return error(MoneyTransactionOutcome.ErrorCode.INSUFFICIENT_FUNDS, "insufficient-funds");
        }

        int cashPayment = selection.value();
        int bankPayment = Math.max(0, price - cashPayment);
        // Example: for a price of 100, notes worth 60 leave a bank payment of 40 and no change,
        // while notes worth 120 give a bank payment of 0 and change of 20.
        int change = Math.max(0, cashPayment - price);

        double bankAvailable = plugin.getVaultManager().getEconomy().getBalance(buyer);
        if (bankAvailable < bankPayment) {
            return error(MoneyTransactionOutcome.ErrorCode.INSUFFICIENT_FUNDS, "insufficient-funds");
        }

        // Check if buyer can hold the change from cash payment
        List<ItemStack> changeNotes = banknoteManager.createBanknotes(change);
        if (!cashService.canReceiveAfterRemoving(buyer, selection.items(), changeNotes)) {
            return error(MoneyTransactionOutcome.ErrorCode.INVENTORY_FULL, "inventory-full");
        }

        // A null owner, or an owner equal to the buyer, gets no payout, so buying from one's own
        // shop credits no seller.
        UUID normalizedShopOwnerUuid = shopOwnerUuid == null || shopOwnerUuid.equals(buyerUuid) ? null : shopOwnerUuid;
        // The seller keeps the whole price when they or the buyer are the tax recipient; otherwise
        // they get price minus tax. For price 100 and tax 15, the seller gets 85.
        int sellerAmount = normalizedShopOwnerUuid == null ? 0
                : taxRecipientUuid != null && (taxRecipientUuid.equals(normalizedShopOwnerUuid)
                        || taxRecipientUuid.equals(buyerUuid)) ? price : price - taxAmount;
        RecipientPayment sellerPayment = prepareRecipientPayment(normalizedShopOwnerUuid, sellerAmount);
        if (sellerPayment == null) {
            return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "seller-payment-failed");
        }

        // A tax recipient who is the buyer or the seller gets no separate payment; in the seller
        // case the seller already receives the whole price.
        UUID effectiveTaxRecipient = taxRecipientUuid != null
                && !taxRecipientUuid.equals(buyerUuid)
                && !taxRecipientUuid.equals(normalizedShopOwnerUuid)
                ? taxRecipientUuid
                : null;
        RecipientPayment taxPayment = prepareRecipientPayment(effectiveTaxRecipient, taxAmount);
        if (taxPayment == null) {
            return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "tax-payment-failed");
        }

        // Only the buyer is locked; the seller and tax recipient are paid without taking their
        // locks.
        Object lock = acquire(buyerUuid);
        if (lock == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-busy");
        }

        // These flags tell the rollback code which steps had already completed.
        boolean bankWithdrawn = false;
        boolean sellerPaid = false;

        try {
            if (bankPayment > 0) {
                if (!vaultService.withdraw(buyer, bankPayment)) {
                    return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "vault-withdraw-failed");
                }
                bankWithdrawn = true;
            }

            // changeWasGiven is passed as false because no change has been handed out at this
            // point.
            if (!cashService.removeItems(buyer, selection.items())) {
                rollbackBuyer(buyer, selection.items(), changeNotes, false, bankPayment, bankWithdrawn);
                return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "remove-items-failed");
            }

            // The change is handed out before any payee is paid, so every later rollback passes
            // true to take it back.
            cashService.giveItems(buyer, changeNotes);

            if (!payRecipient(sellerPayment)) {
                rollbackBuyer(buyer, selection.items(), changeNotes, true, bankPayment, bankWithdrawn);
                return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "seller-payment-failed");
            }
            // sellerPaid stays false for a zero payment, so an empty payout is never reversed.
            sellerPaid = sellerPayment.amount > 0;

            // A failed tax payout undoes the seller payout first, then restores the buyer's notes
            // and bank part.
            if (!payRecipient(taxPayment)) {
                if (sellerPaid) {
                    rollbackRecipient(sellerPayment);
                }
                rollbackBuyer(buyer, selection.items(), changeNotes, true, bankPayment, bankWithdrawn);
                return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "tax-payment-failed");
            }

            // A successful result reports the change, the cash and bank parts of the price, and
            // the notes that were taken.
            return MoneyTransactionOutcome.success(change, cashPayment, bankPayment, selection.items());
        } finally {
            release(buyerUuid, lock);
        }
    }

    @Override
    public MoneyTransactionOutcome processSale(UUID sellerUuid, UUID shopBuyerUuid, int price, UUID taxRecipientUuid, int taxAmount) {
        // An online buyer is handled as a normal purchase with the seller in the shop owner's
        // role; only an offline buyer reaches the bank-only path below.
        if (shopBuyerUuid != null && plugin.getServer().getPlayer(shopBuyerUuid) != null) {
            return processPurchase(shopBuyerUuid, sellerUuid, price, taxRecipientUuid, taxAmount);
        }

        // These checks apply only to the offline path; here the buyer must be named and must
        // differ from the seller.
        if (sellerUuid == null || shopBuyerUuid == null || price <= 0 || taxAmount < 0 || taxAmount > price || sellerUuid.equals(shopBuyerUuid)) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "invalid-amount");
        }

        OfflinePlayer buyer = plugin.getServer().getOfflinePlayer(shopBuyerUuid);
        Player seller = plugin.getServer().getPlayer(sellerUuid);
        // The seller must be online for the sale to proceed.
        if (seller == null) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "player-offline");
        }
        // The full price is taken from the offline buyer first. If any payout fails afterwards,
        // a paid seller is reversed and the full price is deposited back.
        if (!vaultService.withdraw(buyer, price)) {
            return error(MoneyTransactionOutcome.ErrorCode.INSUFFICIENT_FUNDS, "insufficient-funds");
        }

        UUID effectiveTaxRecipient = taxRecipientUuid != null
                && !taxRecipientUuid.equals(shopBuyerUuid)
                && !taxRecipientUuid.equals(sellerUuid)
                ? taxRecipientUuid
                : null;
        // Example: a price of 200 with a separate tax recipient and a tax of 30 pays the seller
        // 170 and the recipient 30; with no separate recipient the seller gets all 200.
        int sellerAmount = effectiveTaxRecipient == null ? price : price - taxAmount;
        RecipientPayment sellerPayment = prepareRecipientPayment(sellerUuid, sellerAmount);
        RecipientPayment taxPayment = prepareRecipientPayment(effectiveTaxRecipient, taxAmount);
        // Short-circuiting means the seller is paid only when both payouts were prepared; any
        // failure reverses a paid seller and deposits the full price back to the buyer.
        boolean sellerPaid = sellerPayment != null && taxPayment != null && payRecipient(sellerPayment);
        if (!sellerPaid || !payRecipient(taxPayment)) {
            if (sellerPaid) {
                rollbackRecipient(sellerPayment);
            }
            vaultService.deposit(buyer, price);
            return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "payment-failed");
        }

        // The offline buyer paid entirely from the bank, so the result has no change, no cash part
        // and no notes.
        return MoneyTransactionOutcome.success(0, 0, price, List.of());
    }

    /**
     * Describes a prepared payout. "none" has amount 0 and no player; "cash" carries an online
     * player and pre-built notes; "bank" carries an OfflinePlayer for a deposit. The pay and
     * rollback methods return early on amount 0, so the null players of "none" are never used.
     */
    private static final class RecipientPayment {
        private final UUID recipientUuid;
        private final Player player;
        private final OfflinePlayer offlinePlayer;
        private final int amount;
        private final boolean cash;
        private final List<ItemStack> items;

        private RecipientPayment(UUID recipientUuid, Player player, OfflinePlayer offlinePlayer, int amount, boolean cash, List<ItemStack> items) {
            this.recipientUuid = recipientUuid;
            this.player = player;
            this.offlinePlayer = offlinePlayer;
            this.amount = amount;
            this.cash = cash;
            this.items = items;
        }

        private static RecipientPayment none() {
            return new RecipientPayment(null, null, null, 0, false, List.of());
        }

        private static RecipientPayment cash(Player player, int amount, List<ItemStack> items) {
            return new RecipientPayment(player.getUniqueId(), player, null, amount, true, items);
        }

        private static RecipientPayment bank(OfflinePlayer player, int amount) {
            return new RecipientPayment(player.getUniqueId(), null, player, amount, false, List.of());
        }
    }

    /**
     * A recipient who is online and has room for the notes is paid in cash; one who is online
     * without room, or offline, is paid into the bank. The notes are built now, before the buyer's
     * lock is taken.
     */
    private RecipientPayment prepareRecipientPayment(UUID recipientUuid, int amount) {
        if (recipientUuid == null || amount <= 0) {
            return RecipientPayment.none();
        }
        OfflinePlayer offlineRecipient = plugin.getServer().getOfflinePlayer(recipientUuid);
        if (offlineRecipient.isOnline()) {
            Player recipient = plugin.getServer().getPlayer(recipientUuid);
            if (recipient != null) {
                List<ItemStack> items = banknoteManager.createBanknotes(amount);
                if (cashService.canReceive(recipient, items)) {
                    return RecipientPayment.cash(recipient, amount, items);
                }
            }
        }
        return RecipientPayment.bank(offlineRecipient, amount);
    }

    /**
     * A cash payout always reports success because giveItems returns nothing here; a bank payout
     * reports the result of the deposit.
     */
    private boolean payRecipient(RecipientPayment payment) {
        if (payment.amount <= 0) {
            return true;
        }
        if (payment.cash) {
            cashService.giveItems(payment.player, payment.items);
            return true;
        }
        return vaultService.deposit(payment.offlinePlayer, payment.amount);
    }

    private void rollbackRecipient(RecipientPayment payment) {
        if (payment.amount <= 0) {
            return;
        }
        if (payment.cash) {
            // A cash payout is undone by removing cash of the same total value, not the exact
            // stacks that were given.
            cashService.removeExactCash(payment.player, payment.amount);
        } else {
            vaultService.withdraw(payment.offlinePlayer, payment.amount);
        }
    }

    /**
     * Undoes the buyer's side in reverse order: it takes back any change, returns the selected
     * notes, then refunds the bank part if it was withdrawn. Each step is skipped for null or
     * empty lists and zero amounts.
     */
    private void rollbackBuyer(Player buyer, List<ItemStack> payment, List<ItemStack> change, boolean changeWasGiven, int bankPayment, boolean bankWasWithdrawn) {
        if (changeWasGiven && change != null && !change.isEmpty()) {
            cashService.removeItems(buyer, change);
        }
        if (payment != null && !payment.isEmpty()) {
            cashService.giveItems(buyer, payment);
        }
        if (bankWasWithdrawn && bankPayment > 0) {
            vaultService.deposit(buyer, bankPayment);
        }
    }

    @Override
    public MoneyTransactionOutcome depositToVault(UUID playerUuid, int amount) {
        if (playerUuid == null || amount <= 0) {
            return error(MoneyTransactionOutcome.ErrorCode.TRANSACTION_ERROR, "invalid-amount");
        }

        // Works for offline players and takes no lock and no withdrawal-limit check.
        OfflinePlayer player = plugin.getServer().getOfflinePlayer(playerUuid);
        if (vaultService.deposit(player, amount)) {
            return MoneyTransactionOutcome.success(0, 0, amount, List.of());
        } else {
            return error(MoneyTransactionOutcome.ErrorCode.ECONOMY_ERROR, "vault-deposit-failed");
        }
    }

    @Override
    public double getVaultBalance(UUID playerUuid) {
        // A null UUID and an offline player both give 0.0, which looks the same as an empty
        // balance.
        if (playerUuid == null) return 0.0;
        Player player = plugin.getServer().getPlayer(playerUuid);
        if (player == null) return 0.0;
        return plugin.getVaultManager().getEconomy().getBalance(player);
    }

    @Override
    public int getCashAmount(UUID playerUuid) {
        Player player = plugin.getServer().getPlayer(playerUuid);
        // An offline player counts as holding no cash.
        return player == null ? 0 : cashService.getCashAmount(player);
    }

    @Override
    public boolean hasCash(UUID playerUuid, int amount) {
        Player player = plugin.getServer().getPlayer(playerUuid);
        return player != null && cashService.hasCash(player, amount);
    }

    /**
     * putIfAbsent is atomic, so exactly one caller gets its new token back for a free slot; every
     * other caller gets null without blocking.
     */
    private Object acquire(UUID playerUuid) {
        Object lock = new Object();
        return locks.putIfAbsent(playerUuid, lock) == null ? lock : null;
    }

    private void release(UUID playerUuid, Object lock) {
        // The two-argument remove deletes the entry only while it still maps to this token, so it
        // cannot clear a lock held by another operation.
        locks.remove(playerUuid, lock);
    }

    private MoneyTransactionOutcome error(MoneyTransactionOutcome.ErrorCode code, String key) {
        return MoneyTransactionOutcome.error(code, key);
    }
}
