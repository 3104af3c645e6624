/*
 * Checks purchases, sales and transfers through the transaction service and
 * CashTransactionManager, reading cash held as notes and the Vault bank balance after each call.
 * Failure cases use bootRefusing to make chosen deposits fail, then check that earlier steps are
 * undone.
 */
package com.lanlaria.money.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaria.money.PluginTestBase;
import com.lanlaria.money.transaction.MoneyTransactionOutcome.ErrorCode;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Drives the public API as a shop plug-in would, through the plugin's getters.
 */
class TransactionApiTest extends PluginTestBase {

    /**
     * A random UUID that never joins, so it stands for an offline party that is paid or charged
     * through the bank only.
     */
    private final UUID offline = UUID.randomUUID();

    private MoneyTransactionService api() {
        return plugin().getMoneyTransactionService();
    }

    private double offlineBank(UUID id) {
        return plugin().getVaultManager().getEconomy().getBalance(host.getServer().getOfflinePlayer(id));
    }

    /**
     * A new host whose economy refuses deposits to the given players, with Alex holding a $500
     * note and $100 in the bank.
     */
    private void bootRefusing(UUID... refused) {
        boot(refusingDepositsTo(refused), "Vault");
        run("join Alex", "join Bea", "op Alex", "Alex /kca dar Alex 500", "Alex /kca set Alex banco 100");
    }

    @Test
    void purchasePaysCashThenBankAndPaysOwnerAndTax() {
        run("Alex /kca dar Alex 100", "Alex /kca set Alex banco 50");

        // Of the 120 price, the 100 in cash goes first and the bank covers 20. Bea gets 120 less
        // the 20 tax in notes, and the tax goes to the offline recipient's bank.
        MoneyTransactionOutcome outcome = api().processPurchase(id("Alex"), id("Bea"), 120, offline, 20);

        assertTrue(outcome.isSuccess());
        assertEquals(100, outcome.getCashPaid());
        assertEquals(20, outcome.getVaultPaid());
        assertEquals(0, cash("Alex"));
        assertEquals(30, bank("Alex"));
        assertEquals(100, cash("Bea"));
        assertEquals(20, offlineBank(offline));
    }

    @Test
    void purchaseReturnsChangeAndPaysFullOwnerInBank() {
        run("Alex /kca dar Alex 500");
        fill("Bea");

        // Only a 500 note is held, so 380 comes back as change. Bea's full inventory sends her 120
        // to the bank instead.
        MoneyTransactionOutcome outcome = api().processPurchase(id("Alex"), id("Bea"), 120);

        assertEquals(380, outcome.getChange());
        assertEquals(380, cash("Alex"));
        assertEquals(120, bank("Bea"));

        // A buyer named as tax recipient pays no tax, so the owner gets the whole price.
        assertTrue(api().processPurchase(id("Alex"), id("Bea"), 100, id("Alex"), 20).isSuccess());
        assertEquals(220, bank("Bea"));
    }

    @Test
    void purchaseRefusals() {
        run("Alex /kca set Alex banco 50");

        // Each refusal leaves the bank at 50: 51 is more than Alex holds, a tax of 11 is more than
        // the price of 10, and an offline buyer cannot pay.
        assertEquals(ErrorCode.INSUFFICIENT_FUNDS, api().processPurchase(id("Alex"), id("Bea"), 51).getErrorCode());
        assertEquals("invalid-amount", api().processPurchase(id("Alex"), id("Bea"), 10, offline, 11).getMessage());
        assertEquals("player-offline", api().processPurchase(offline, id("Bea"), 10).getMessage());
        assertEquals(50, bank("Alex"));
    }

    @Test
    void purchaseUndoesBuyerWhenOwnerPaymentFails() {
        bootRefusing(offline);

        // The 550 is taken as the 500 note plus 50 from the bank. When the offline owner's deposit
        // is refused, both are restored.
        MoneyTransactionOutcome outcome = api().processPurchase(id("Alex"), offline, 550);

        assertEquals("seller-payment-failed", outcome.getMessage());
        assertEquals(500, cash("Alex"));
        assertEquals(100, bank("Alex"));
    }

    @Test
    void purchaseUndoesOwnerAndBuyerWhenTaxPaymentFails() {
        bootRefusing(offline);

        // After the tax deposit is refused, Bea's 450 in notes is taken back, and Alex's note and
        // bank balance are restored.
        MoneyTransactionOutcome outcome = api().processPurchase(id("Alex"), id("Bea"), 550, offline, 100);

        assertEquals("tax-payment-failed", outcome.getMessage());
        assertEquals(0, cash("Bea"));
        assertEquals(500, cash("Alex"));
        assertEquals(100, bank("Alex"));
    }

    @Test
    void cashTransactionManagerPurchase() {
        run("Alex /kca dar Alex 50", "Alex /kca set Alex banco 100");
        CashTransactionManager manager = plugin().getCashTransactionManager();

        // 70 uses the 50 in cash and 20 from the bank. 81 is more than the 80 left, and 0 is an
        // invalid amount.
        assertTrue(manager.processPurchase(player("Alex"), 70).isSuccess());
        assertEquals(0, cash("Alex"));
        assertEquals(80, bank("Alex"));
        assertSame(CashTransactionManager.TransactionResult.INSUFFICIENT_FUNDS, manager.processPurchase(player("Alex"), 81));
        assertSame(CashTransactionManager.TransactionResult.INVALID_AMOUNT, manager.processPurchase(player("Alex"), 0));
    }

    @Test
    void saleChargesOfflineBuyersBank() {
        api().depositToVault(offline, 300);
        UUID tax = UUID.randomUUID();

        // An offline buyer pays from the bank: 200 leaves 100, Bea gets 150 in notes and the tax
        // recipient gets 50. Then 101 is more than the 100 left.
        MoneyTransactionOutcome outcome = api().processSale(id("Bea"), offline, 200, tax, 50);

        assertTrue(outcome.isSuccess());
        assertEquals(100, offlineBank(offline));
        assertEquals(150, cash("Bea"));
        assertEquals(50, offlineBank(tax));
        assertEquals(ErrorCode.INSUFFICIENT_FUNDS, api().processSale(id("Bea"), offline, 101, null, 0).getErrorCode());
    }

    @Test
    void saleRefundsBuyerWhenPayoutFails() {
        UUID tax = UUID.randomUUID();
        bootRefusing(id("Bea"), tax);
        api().depositToVault(offline, 300);

        // Bea is paid in notes, then the tax deposit fails: her notes are taken back.
        assertEquals("payment-failed", api().processSale(id("Bea"), offline, 200, tax, 50).getMessage());
        assertEquals(0, cash("Bea"));
        assertEquals(300, offlineBank(offline));

        // With a full inventory Bea can only be paid into the bank, which refuses her, so the sale
        // fails and the buyer keeps 300.
        fill("Bea");
        assertEquals("payment-failed", api().processSale(id("Bea"), offline, 200, null, 0).getMessage());
        assertEquals(300, offlineBank(offline));
    }

    @Test
    void saleToOnlineBuyerIsAPurchase() {
        run("Alex /kca dar Alex 200");

        assertTrue(api().processSale(id("Bea"), id("Alex"), 200, null, 0).isSuccess());
        assertEquals(0, cash("Alex"));
        assertEquals(200, cash("Bea"));
    }

    @Test
    void otherPublicCalls() {
        assertTrue(api().depositToVault(id("Alex"), 300).isSuccess());
        // The bank goes to 300, then to 180 after 120 is withdrawn to cash, then to 200 once 20 is
        // deposited back, leaving 100 in cash.
        assertTrue(api().withdrawToCash(id("Alex"), 120).isSuccess());
        assertTrue(api().depositFromCash(id("Alex"), 20).isSuccess());

        assertEquals(100, api().getCashAmount(id("Alex")));
        assertTrue(api().hasCash(id("Alex"), 100));
        assertFalse(api().hasCash(id("Alex"), 101));
        assertEquals(200, api().getVaultBalance(id("Alex")));
        assertEquals("player-offline", api().withdrawToCash(offline, 1).getMessage());

        CashTransactionManager manager = plugin().getCashTransactionManager();
        assertTrue(manager.withdraw(player("Alex"), 50, true).isSuccess());
        // After withdrawing 50, cash is 150. Paying in 20 takes notes worth 50 and returns 30 as
        // change, leaving 130 in cash and 170 in the bank.
        assertEquals(30, manager.deposit(player("Alex"), 20).getChange());
        assertEquals(130, cash("Alex"));
        assertEquals(170, bank("Alex"));
        // Each limit is one past what is held: 131 against 130 in cash, and 171 against 170 in the
        // bank.
        assertSame(CashTransactionManager.TransactionResult.INSUFFICIENT_CASH, manager.deposit(player("Alex"), 131));
        assertSame(CashTransactionManager.TransactionResult.INSUFFICIENT_BANK, manager.withdraw(player("Alex"), 171, true));
    }
}
