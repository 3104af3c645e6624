/*
 * Player-keyed contract for moving money between cash and the vault balance, for paying or
 * receiving in trades with an optional tax share for a third party, and for reading cash and vault
 * amounts, with results returned as MoneyTransactionOutcome.
 */
package com.lanlaria.money.transaction;

import java.util.UUID;

public interface MoneyTransactionService {
    MoneyTransactionOutcome withdrawToCash(UUID playerId, int amount);

    MoneyTransactionOutcome depositFromCash(UUID playerId, int amount);

    MoneyTransactionOutcome depositToVault(UUID playerId, int amount);

    MoneyTransactionOutcome processPurchase(UUID playerId, UUID counterpartyId, int amount);

    MoneyTransactionOutcome processPurchase(UUID playerId, UUID counterpartyId, int amount, UUID taxRecipientId, int taxAmount);

    MoneyTransactionOutcome processSale(UUID playerId, UUID counterpartyId, int amount, UUID taxRecipientId, int taxAmount);

    int getCashAmount(UUID playerId);

    boolean hasCash(UUID playerId, int amount);

    double getVaultBalance(UUID playerId);
}
