/*
 * Exercises the /kca admin commands, which only Alex can use because the base boot makes him op.
 * Each test checks the reply lines, then Bea's cash or bank and whether an audit entry with Alex
 * as actor was written. Amounts in admin replies put the dollar sign after the number.
 */
package com.lanlaria.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class KcaCommandTest extends PluginTestBase {

    /**
     * True when any audit line, not only the last one, records the given action with Alex as the
     * actor.
     */
    private boolean audited(String action) {
        return audit().stream().anyMatch(line -> line.contains("action=" + action + " | actor=Alex"));
    }

    @Test
    void refusedWithoutPermission() {
        // Bea is not op, so she is refused and receives nothing.
        assertEquals(List.of("[Bea] No tienes permiso para usar KelfuCash Admin."), run("Bea /kca dar Bea 5"));
        assertEquals(0, cash("Bea"));
    }

    @Test
    void helpListsAdminCommands() {
        List<String> help = run("Alex /kca");
        // Bare /kca prints nine lines, starting with the admin header.
        assertEquals(9, help.size());
        assertEquals("[Alex] === KelfuCash Admin ===", help.get(0));
        assertEquals(List.of("[Alex] Subcomando desconocido. Usa /kca help."), run("Alex /kca foo"));
    }

    @Test
    void giveNotes() {
        assertEquals(List.of("[Alex] Has dado 250$ a Bea.", "[Bea] Un administrador te ha dado 250$ en efectivo."),
                run("Alex /kca dar Bea 250"));
        assertEquals(250, cash("Bea"));
        assertTrue(audited("ADMIN_GIVE_CASH"));

        // With every slot taken, a $200 note still tops up Bea's $200 stack.
        fill("Bea");
        run("Alex /kca dar Bea 200");
        // The top-up brings Bea to 250 + 200 = 450.
        assertEquals(450, cash("Bea"));
        // Zed and 0 share one message, and 5000 is refused because it does not fit Bea's full
        // inventory, so her cash stays at 450.
        assertEquals(List.of(
                "[Alex] Uso: /kca dar <jugador> <cantidad>",
                "[Alex] Jugador o cantidad inválidos.",
                "[Alex] Jugador o cantidad inválidos.",
                "[Alex] No se pudo entregar el efectivo. Comprueba el inventario."),
                run("Alex /kca dar Bea", "Alex /kca dar Zed 5", "Alex /kca dar Bea 0", "Alex /kca dar Bea 5000"));
        assertEquals(450, cash("Bea"));
    }

    @Test
    void removeNotesReturnsChange() {
        run("Alex /kca dar Bea 500");

        // The single $500 note is taken and 500 - 300 = 200 is returned as one $200 note in slot
        // 0.
        assertEquals(List.of("[Alex] Has quitado 300$ a Bea."), run("Alex /kca quitar Bea 300"));
        assertEquals(List.of("0 PAPER x1 Billete de $200 enchanted"), run("inv Bea"));
        assertTrue(audited("ADMIN_REMOVE_CASH"));
        // 201 is above the 200 Bea now holds.
        assertEquals(List.of("[Alex] El jugador no tiene suficiente efectivo o no hay espacio para devolver el cambio."),
                run("Alex /kca quitar Bea 201"));
        assertEquals(200, cash("Bea"));
    }

    @Test
    void depositPlayersNotes() {
        run("Alex /kca dar Bea 100");

        // Of Bea's 100 in notes, 60 goes to the bank and 40 stays as cash.
        assertEquals(List.of("[Alex] Has depositado 60$ de Bea."), run("Alex /kca depositar Bea 60"));
        assertEquals(60, bank("Bea"));
        assertEquals(40, cash("Bea"));
        assertTrue(audited("ADMIN_DEPOSIT_CASH"));
        // 41 is above the 40 left in notes.
        assertEquals(List.of("[Alex] No se pudo depositar el efectivo del jugador."), run("Alex /kca depositar Bea 41"));
    }

    @Test
    void withdrawIgnoresDailyLimit() {
        run("Alex /kca set Bea banco 200000");

        // 150000 is withdrawn in one admin call, beyond any daily limit that applies to players.
        assertEquals(List.of("[Alex] Has retirado 150.000$ del banco de Bea."), run("Alex /kca retirar Bea 150000"));
        assertEquals(150000, cash("Bea"));
        assertTrue(audited("ADMIN_WITHDRAW_BANK"));
        // 50001 is above the 50000 left in the bank, which is unchanged after the refusal.
        assertEquals(List.of("[Alex] No se pudo retirar el dinero del banco del jugador."),
                run("Alex /kca retirar Bea 50001"));
        assertEquals(50000, bank("Bea"));
    }

    @Test
    void setCashBankAndTotal() {
        assertEquals(List.of("[Alex] Banco establecido en 500$."), run("Alex /kca set Bea banco 500"));
        assertEquals(500, bank("Bea"));
        run("Alex /kca dar Bea 25000");
        // Setting cash to 7 replaces the 25000 in notes rather than adding to it.
        assertEquals(List.of("[Alex] Efectivo establecido en 7$."), run("Alex /kca set Bea efectivo 7"));
        assertEquals(7, cash("Bea"));

        // Setting the total moves everything into cash: the bank goes to 0 and the cash to 50.
        assertEquals(List.of("[Alex] Total establecido en 50$."), run("Alex /kca establecer Bea total 50"));
        assertEquals(0, bank("Bea"));
        assertEquals(50, cash("Bea"));

        run("Alex /kca set Bea efectivo 0");
        assertEquals(0, cash("Bea"));
        assertTrue(audited("ADMIN_SET_BANK") && audited("ADMIN_SET_CASH") && audited("ADMIN_SET_TOTAL"));
        // In order: an unknown type, a negative amount, and a missing amount.
        assertEquals(List.of(
                "[Alex] Tipo válido: efectivo, banco o total.",
                "[Alex] Jugador o cantidad inválidos.",
                "[Alex] Uso: /kca set <jugador> <efectivo|banco|total> <cantidad>"),
                run("Alex /kca set Bea foo 1", "Alex /kca set Bea banco -1", "Alex /kca set Bea banco"));
    }

    @Test
    void setRefusesWhenNewCashDoesNotFit() {
        run("Alex /kca set Bea banco 300");
        fill("Bea");

        // Bea holds no notes to free a slot, so even 7 in cash does not fit; the refused total
        // leaves the bank at 300.
        assertEquals(List.of("[Alex] No hay espacio suficiente para establecer ese efectivo.", "[Alex] No hay espacio suficiente."),
                run("Alex /kca set Bea efectivo 7", "Alex /kca set Bea total 7"));
        assertEquals(300, bank("Bea"));
    }

    @Test
    void infoShowsOneLine() {
        run("Alex /kca set Bea banco 1500", "Alex /kca dar Bea 25");

        // The console may use info, which prints one line with bank, cash and their sum.
        assertEquals(List.of("[CONSOLE] Bea | Banco: $1.500 | Efectivo: $25 | Total: $1.525"), run("console /kca info Bea"));
        assertEquals(List.of("[Alex] Jugador offline o no encontrado.", "[Alex] Uso: /kca info <jugador>"),
                run("Alex /kca info Zed", "Alex /kca info"));
    }

    @Test
    void logsShowLastLines() {
        run("Alex /kca dar Bea 1", "Alex /kca dar Bea 2", "Alex /kca dar Bea 5");

        List<String> two = run("Alex /kca log 2");
        // "log 2" gives the header plus the last two entries, amounts 2 and 5.
        assertEquals(3, two.size());
        assertEquals("[Alex] === KelfuCash Logs ===", two.get(0));
        assertTrue(two.get(1).contains("amount=2") && two.get(2).contains("amount=5"));
        // A count that is not a number is not refused: the reply has the header plus all three
        // entries.
        assertEquals(4, run("Alex /kca logs x").size());
        assertTrue(run("console /kca logs").get(1).contains("actor=Alex"));
    }

    @Test
    void logsCapAtHundredLines() {
        // Entries are logged directly with amounts 0 to 104, bypassing any command.
        for (int i = 0; i < 105; i++) {
            plugin().getMoneyAuditLogger().log("TEST", null, null, i, null);
        }

        List<String> lines = run("Alex /kca logs 500");
        // 101 lines is the header plus 100 entries, so a request for 500 is capped.
        assertEquals(101, lines.size());
        // The first entry shown is amount 5, so the five oldest are dropped; the trailing space
        // keeps 50 to 59 from matching.
        assertTrue(lines.get(1).contains("amount=5 "));
    }
}
