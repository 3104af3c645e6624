/*
 * Answers PlaceholderAPI requests under the kelfucash identifier for any player, online or
 * offline. Each request reads the player's cash and bank from MoneyTransactionService by UUID and
 * picks an output by key, full or compact formatted. The withdrawal keys read the withdrawal limit
 * manager instead, and any other key gives null.
 */
package com.lanlaria.money.placeholder;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.transaction.MoneyTransactionService;
import com.lanlaria.money.util.MoneyFormatter;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI placeholders %kelfucash_...%: cash, bank and total, full or compact, and today's
 * withdrawn amount and withdrawal count.
 */
public final class MoneyExpansion extends PlaceholderExpansion {

    private final MoneyPlugin plugin;

    public MoneyExpansion(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "kelfucash";
    }

    @Override
    public String getAuthor() {
        return "lanlaria";
    }

    @Override
    public String getVersion() {
        return "1.1.0";
    }

    /**
     * Kept registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Null for an unknown placeholder, so PlaceholderAPI leaves it as typed.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // A missing player gives an empty string rather than null, so the placeholder is blanked
        // instead of shown as typed.
        if (player == null) {
            return "";
        }

        UUID uuid = player.getUniqueId();
        MoneyTransactionService service = plugin.getMoneyTransactionService();
        // Both balances are read on every request, even for keys that use neither of them.
        int cash = service.getCashAmount(uuid);
        double bank = service.getVaultBalance(uuid);

        // Lowercasing with Locale.ROOT makes "CASH" and "Cash" match the same case whatever the
        // server locale.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "cash" -> MoneyFormatter.formatMoney(cash);
            case "bank" -> MoneyFormatter.formatMoney(bank);
            // The int cash is widened and added to the double bank, so totals go through the
            // double overload of the formatter.
            case "total" -> MoneyFormatter.formatMoney(bank + cash);
            case "cash_compact" -> MoneyFormatter.formatCompact(cash);
            case "bank_compact" -> MoneyFormatter.formatCompact(bank);
            case "total_compact" -> MoneyFormatter.formatCompact(bank + cash);
            // Both withdrawal values are printed raw with String.valueOf, without money
            // formatting.
            case "withdrawn" -> String.valueOf(plugin.getWithdrawalLimitManager().getWithdrawn(uuid));
            case "withdrawals" -> String.valueOf(plugin.getWithdrawalLimitManager().getWithdrawalCount(uuid));
            default -> null;
        };
    }
}
