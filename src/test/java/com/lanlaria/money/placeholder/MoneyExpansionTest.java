/*
 * Resolves kelfucash placeholders for Alex through PlaceholderAPI. It checks dotted thousands, and
 * compact forms such as 2637 as 2.64k and 1,502,537 as 1.5M, and that an unknown key is left as
 * typed.
 */
package com.lanlaria.money.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlaria.money.PluginTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

class MoneyExpansionTest extends PluginTestBase {

    @Test
    void placeholdersShowMoneyAndWithdrawals() {
        run("Alex /kca set Alex banco 1500000", "Alex /kca dar Alex 2537");
        assertEquals(List.of("2.537 1.5M 1.502.537"),
                run("papi Alex %kelfucash_cash% %kelfucash_bank_compact% %kelfucash_total%"));

        run("Alex /kc retirar 100");
        assertEquals(List.of("100/1 %kelfucash_nada% 2.64k 1.499.900 1.5M"),
                run("papi Alex %kelfucash_withdrawn%/%kelfucash_withdrawals% %kelfucash_nada% %kelfucash_cash_compact% "
                        + "%kelfucash_bank% %kelfucash_total_compact%"));
    }

    @Test
    void noPlayerGivesEmptyText() {
        // A null player gives an empty string rather than null, so the placeholder is not left as
        // typed.
        assertEquals("", new MoneyExpansion(plugin()).onRequest(null, "cash"));
    }
}
