/*
 * Checks the daily withdrawal caps on amount and count, reading the day's totals through the
 * withdrawn and withdrawals placeholders. It also checks that the caps survive a restart, reset on
 * a new day and follow a reloaded config.
 */
package com.lanlaria.money.withdrawal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlaria.money.PluginTestBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class WithdrawalLimitTest extends PluginTestBase {

    private static final List<String> LIMIT = List.of("[Alex] Has alcanzado el límite de retirada.");

    private String today() {
        return run("papi Alex %kelfucash_withdrawn%/%kelfucash_withdrawals%").get(0);
    }

    @Test
    void dailyAmountLimit() {
        run("Alex /kca set Alex banco 200000", "Alex /kc retirar 60000");

        // 60000 plus 40001 would go past the 100000 daily amount, while 40000 reaches it exactly
        // and is allowed.
        assertEquals(LIMIT, run("Alex /kc retirar 40001"));
        assertEquals(List.of("[Alex] Has retirado $40.000 en efectivo."), run("Alex /kc retirar 40000"));
        assertEquals("100000/2", today());
    }

    @Test
    void dailyCountLimit() {
        run("Alex /kca set Alex banco 100");
        for (int i = 0; i < 6; i++) {
            run("Alex /kc retirar 1");
        }

        // Six withdrawals of 1 pass and the seventh is refused without touching the bank, which
        // stays at 94.
        assertEquals(LIMIT, run("Alex /kc retirar 1"));
        assertEquals(94, bank("Alex"));
    }

    @Test
    void keptAcrossRestartAndResetOnNewDay() {
        run("Alex /kca set Alex banco 1000", "Alex /kc retirar 100", "stop");
        boot(null, "Vault", "PlaceholderAPI");
        run("join Alex");

        assertEquals("100/1", today());

        // Started on the next day, the stored counters are dropped.
        run("stop");
        boot(null, "Vault", "PlaceholderAPI");
        // 24000 ticks is one full Minecraft day on the world clock.
        run("join Alex", "time 24000");
        assertEquals("0/0", today());
    }

    @Test
    void reloadAppliesChangedLimit() throws Exception {
        run("Alex /kca set Alex banco 1000");
        Path config = dir.resolve("plugins/KelfuCash/config.yml");
        Files.writeString(config, Files.readString(config).replace("max-amount-per-day: 100000", "max-amount-per-day: 50"));

        assertEquals(List.of("[Alex] KelfuCash recargado."), run("Alex /kca recargar"));
        assertEquals(LIMIT, run("Alex /kc retirar 51"));

        // String.replace changes every "enabled: true" in the file, and afterwards 51 is withdrawn
        // with no limit.
        Files.writeString(config, Files.readString(config).replace("enabled: true", "enabled: false"));
        run("Alex /kca reload");
        assertEquals(List.of("[Alex] Has retirado $51 en efectivo."), run("Alex /kc retirar 51"));
    }
}
