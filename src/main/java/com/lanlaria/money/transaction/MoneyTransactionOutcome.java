/*
 * Holds the result of a money operation. A result carries either success data (the change, the
 * split between cash and vault payment, and the notes used) or a failure code with a message.
 * Instances come only from the static factories, which keep these two shapes consistent.
 */
package com.lanlaria.money.transaction;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class MoneyTransactionOutcome {
    private final boolean success;
    private final int change;
    private final int cashPaid;
    private final int vaultPaid;
    private final List<ItemStack> paymentCash;
    private final ErrorCode errorCode;
    private final String message;

    private MoneyTransactionOutcome(boolean success,
                                    int change,
                                    int cashPaid,
                                    int vaultPaid,
                                    List<ItemStack> paymentCash,
                                    ErrorCode errorCode,
                                    String message) {
        this.success = success;
        this.change = change;
        this.cashPaid = cashPaid;
        this.vaultPaid = vaultPaid;
        this.paymentCash = paymentCash;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Success outcomes always carry NONE. Failure outcomes carry whatever code the caller passes
     * to error.
     */
    public enum ErrorCode {
        NONE,
        INSUFFICIENT_FUNDS,
        WITHDRAWAL_LIMIT,
        INVENTORY_FULL,
        ECONOMY_ERROR,
        TRANSACTION_ERROR,
        NOT_IMPLEMENTED
    }

    /**
     * Short form for results with no payment detail: the cash and vault amounts paid are zero and
     * the payment list is an empty immutable list.
     */
    public static MoneyTransactionOutcome success(int change) {
        return new MoneyTransactionOutcome(true, change, 0, 0, List.of(), ErrorCode.NONE, null);
    }

    public static MoneyTransactionOutcome success(int change, int cashPaid, int vaultPaid, List<ItemStack> paymentCash) {
        return new MoneyTransactionOutcome(true, change, cashPaid, vaultPaid, paymentCash, ErrorCode.NONE, null);
    }

    /**
     * Failure outcomes report zero change, zero for both paid amounts and an empty payment list,
     * so only the code and message are meaningful.
     */
    public static MoneyTransactionOutcome error(ErrorCode code, String message) {
        return new MoneyTransactionOutcome(false, 0, 0, 0, List.of(), code, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getChange() {
        return change;
    }

    public int getCashPaid() {
        return cashPaid;
    }

    public int getVaultPaid() {
        return vaultPaid;
    }

    /**
     * Returns the list passed to the factory as is; it is empty for the short success form and for
     * errors.
     */
    public List<ItemStack> getPaymentCash() {
        return paymentCash;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Null for both success factories.
     */
    public String getMessage() {
        return message;
    }
}
