package com.lanlaria.money.service;

import com.lanlaria.money.transaction.MoneyTransactionService;

/**
 * Holds the transaction service together with the cash service it works through; built by
 * MoneyPlugin and reached through its getter.
 */
public final class MoneyService {

    private final MoneyTransactionService transactionService;
    private final CashService cashService;

    public MoneyService(MoneyTransactionService transactionService, CashService cashService) {
        this.transactionService = transactionService;
        this.cashService = cashService;
    }
}
