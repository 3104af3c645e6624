/*
 * Runs /kc subcommands as players and as the console through the inherited host and checks the
 * exact reply lines, then the resulting cash, bank and audit log. Each test starts from the base
 * class boot with Alex as op and Bea online, in a fresh folder, so no state carries over between
 * tests. Admin /kca commands are used only to set up money before the command under test.
 */
package com.lanlaria.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class KcCommandTest extends PluginTestBase {

    /**
     * Returns the newest audit line, since actions append to the log; it throws on an empty log,
     * so it is only called after an audited action.
     */
    private String lastAudit() {
        List<String> lines = audit();
        return lines.get(lines.size() - 1);
    }

    @Test
    void helpAndUnknownSubcommand() {
        // Bare /kc prints seven help lines, with the cartera entry last.
        List<String> help = run("Alex /kc");
        assertEquals(7, help.size());
        assertEquals("[Alex] /kc cartera", help.get(6));
        assertEquals(List.of("[Alex] Subcomando desconocido. Usa /kc help."), run("Alex /kc foo"));
    }

    @Test
    void depositTakesSmallestNotesAndReturnsChange() {
        run("Alex /kca dar Alex 5");
        // The change takes the slot that the $5 coin frees.
        fill("Alex");

        // Depositing 3 takes the $5 coin as the smallest covering set, and 5 - 3 = 2 comes back as
        // change, so the bank ends at 3 and the cash at 2.
        assertEquals(List.of("[Alex] Has depositado $3 en el banco. Cambio devuelto: $2."), run("Alex /kc depositar 3"));
        assertEquals(3, bank("Alex"));
        assertEquals(2, cash("Alex"));
        // Audit entries are matched by substring on their "action=... | actor=..." layout.
        assertTrue(lastAudit().contains("action=CASH_DEPOSIT | actor=Alex"));
    }

    @Test
    void depositRefusals() {
        run("Alex /kca dar Alex 50");
        fill("Alex");

        // Four inputs give four refusals in order: a missing amount, 60 above the 50 held, no room
        // for the change, and a console sender.
        assertEquals(List.of(
                "[Alex] Uso: /kc depositar <cantidad|all>",
                "[Alex] No tienes suficiente dinero.",
                // Depositing 1 of a $50 note returns 20x2, 5 and 2x2: three stacks for one slot.
                "[Alex] No hay espacio suficiente en el inventario.",
                "[CONSOLE] Solo un jugador puede usar este comando."),
                run("Alex /kc depositar", "Alex /kc depositar 60", "Alex /kc depositar 1", "console /kc depositar 1"));
        // None of the refusals moved money in either direction.
        assertEquals(50, cash("Alex"));
        assertEquals(0, bank("Alex"));
    }

    @Test
    void depositNeverTakesLessThanTheAmountUnderTheSearchCap() throws IOException {
        // The config is written before a second boot in the same folder, so the new host reads the
        // raised operation cap.
        Files.writeString(dir.resolve("plugins/KelfuCash/config.yml"), "cash:\n  max-operation-amount: 100000\n");
        boot(null, "Vault");
        // The new host starts with no players, so Alex joins and is made op again; four grants
        // give 75000 + 3 × 10000 = 105000.
        run("join Alex", "op Alex", "Alex /kca dar Alex 75000", "Alex /kca dar Alex 10000", "Alex /kca dar Alex 10000", "Alex /kca dar Alex 10000");

        // No set of 3x$25.000 and 3x$10.000 sums to 99.000..100.000; 95.000 must not be taken.
        assertEquals(List.of("[Alex] No tienes suficiente dinero."), run("Alex /kc depositar 99000"));
        // Although 105000 covers 99000, the command is refused and every note stays, so no smaller
        // partial set is deposited instead.
        assertEquals(105000, cash("Alex"));
        assertEquals(0, bank("Alex"));
    }

    @Test
    void withdrawGivesGreedyNotes() {
        run("Alex /kca set Alex banco 5000");

        // 2537 splits greedily into 2000 + 500 + 20 + 10 + 5 + 2, one note or coin each, placed in
        // slots 0 to 5 in that order.
        assertEquals(List.of("[Alex] Has retirado $2.537 en efectivo."), run("Alex /kc retirar 2537"));
        assertEquals(List.of(
                "0 PAPER x1 Billete de $2.000 enchanted",
                "1 PAPER x1 Billete de $500 enchanted",
                "2 PAPER x1 Billete de $20 enchanted",
                "3 PAPER x1 Billete de $10 enchanted",
                "4 IRON_NUGGET x1 Moneda de $5 enchanted",
                "5 IRON_NUGGET x1 Moneda de $2 enchanted"), run("inv Alex"));
        assertEquals(2463, bank("Alex"));
        assertTrue(lastAudit().contains("action=BANK_WITHDRAW"));
        assertEquals(List.of("[Alex] Has retirado $2.463 en efectivo."), run("Alex /kc retirar todo"));
    }

    @Test
    void withdrawRefusals() {
        run("Alex /kca set Alex banco 100");
        fill("Alex");

        // -4 gives the usage line, 101 is above the 100 in the bank, and 100 would fit the balance
        // but not the full inventory, so the bank stays at 100.
        assertEquals(List.of(
                "[Alex] Uso: /kc retirar <cantidad|all>",
                "[Alex] No tienes suficiente dinero.",
                "[Alex] No hay espacio suficiente en el inventario."),
                run("Alex /kc retirar -4", "Alex /kc retirar 101", "Alex /kc retirar 100"));
        assertEquals(100, bank("Alex"));
    }

    @Test
    void giveMovesNotesToAnotherPlayer() {
        run("Alex /kca dar Alex 700");

        // Paying 500 out of 700 prints one line to each side and leaves Alex 200.
        assertEquals(List.of("[Alex] Has dado $500 en efectivo a Bea.", "[Bea] Has recibido $500 en efectivo de Alex."),
                run("Alex /kc pagar Bea 500"));
        assertEquals(200, cash("Alex"));
        assertEquals(500, cash("Bea"));
        assertTrue(lastAudit().contains("action=CASH_TRANSFER | actor=Alex"));
    }

    @Test
    void giveRefusals() {
        run("Alex /kca dar Alex 5");

        // In order: a missing amount, an unknown player, paying oneself, a zero amount, 6 above
        // the 5 held, and 3, which is refused with the transfer error even though the $5 coin
        // covers it.
        assertEquals(List.of(
                "[Alex] Uso: /kc dar <jugador> <cantidad>",
                "[Alex] Jugador no encontrado u offline.",
                "[Alex] No puedes darte dinero a ti mismo.",
                "[Alex] La cantidad debe ser positiva.",
                "[Alex] No tienes suficiente efectivo.",
                "[Alex] No se pudo completar la transferencia."),
                run("Alex /kc dar Bea", "Alex /kc dar Zed 5", "Alex /kc dar Alex 5", "Alex /kc dar Bea 0",
                        "Alex /kc dar Bea 6", "Alex /kc dar Bea 3"));
        fill("Bea");
        // With Bea's inventory full, the transfer is refused before Alex loses the coin.
        assertEquals(List.of("[Alex] El inventario del jugador está lleno."), run("Alex /kc dar Bea 5"));
        assertEquals(5, cash("Alex"));
    }

    @Test
    void balanceShowsBankCashAndTotal() {
        run("Alex /kca set Alex banco 1234", "Alex /kca dar Alex 66");

        // The total is 1234 + 66 = 1300, printed with a dot as the thousands separator.
        assertEquals(List.of("[Alex] === KelfuCash ===", "[Alex] Banco: $1.234", "[Alex] Efectivo: $66",
                "[Alex] Total: $1.300"), run("Alex /kc saldo"));
    }

    @Test
    void exchangeSplitsIntoSmallNotes() {
        run("Alex /kca dar Alex 1000");

        // "all" with the small option turns the single $1000 note into two $500 notes that share
        // slot 0.
        assertEquals(List.of("[Alex] Cambio realizado correctamente."), run("Alex /kc cambio all pequeño"));
        assertEquals(List.of("0 PAPER x2 Billete de $500 enchanted"), run("inv Alex"));
    }

    @Test
    void exchangeRefusals() {
        // One argument gives usage, "x" is not a number, and 100 is refused because Alex holds no
        // cash yet.
        assertEquals(List.of(
                "[Alex] Uso: /kc cambio <cantidad|all> <pequeño|grande>",
                "[Alex] Cantidad inválida.",
                "[Alex] No tienes suficiente efectivo."),
                run("Alex /kc cambio 5", "Alex /kc cambio x grande", "Alex /kc cambio 100 grande"));

        // 64500 in notes of $500 is 129 notes.
        run("Alex /kca dar Alex 64500");
        // The too-many-items refusal applies to the 129 notes of $500.
        assertEquals(List.of("[Alex] El cambio generaría demasiados objetos."), run("Alex /kc cambio 64500 pequeño"));

        // A $10000 emerald into $500 notes needs three stacks; taking it frees one slot.
        run("Alex /kca set Alex efectivo 10000");
        fill("Alex");
        // The fill runs after the cash is set, so the emerald keeps its slot and every other
        // storage slot holds diamonds; the swap is refused and the cash is unchanged.
        assertEquals(List.of("[Alex] No hay espacio suficiente en el inventario."), run("Alex /kc cambio 10000 pequeño"));
        assertEquals(10000, cash("Alex"));
    }

    @Test
    void walletExplainsAndRefusesConsole() {
        List<String> wallet = run("Alex /kc cartera");
        // The wallet explanation has four lines, with the right-click hint third.
        assertEquals(4, wallet.size());
        assertEquals("[Alex] Clic derecho para retirar todo su contenido.", wallet.get(2));
        // The console is refused under the name wallet, with a message specific to the wallet.
        assertEquals(List.of("[CONSOLE] Solo un jugador puede usar la cartera."), run("console /kc wallet"));
    }
}
