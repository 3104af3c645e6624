/*
 * Handles the player /kc command. The first argument, matched case-insensitively against Spanish
 * and English aliases, picks a handler for deposit, withdraw, cash transfer, balance, exchange or
 * wallet info. Each handler except help rejects non-player senders, parses its amount, and
 * delegates the money work to services from the plugin. Successful deposits, withdrawals and
 * transfers are written to the audit log, and all replies are sent in Spanish. onCommand always
 * returns true, so Bukkit never prints the plugin.yml usage text.
 */
package com.lanlaria.money.command;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.service.CashService;
import com.lanlaria.money.transaction.MoneyTransactionOutcome;
import com.lanlaria.money.util.MoneyFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class KcCommand implements CommandExecutor {

    private final MoneyPlugin plugin;

    public KcCommand(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments or a help alias shows the command list instead of treating the call as an
        // unknown subcommand.
        if (args.length == 0 || is(args[0], "help", "ayuda")) {
            help(sender);
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // Drops the subcommand so each handler finds its own first argument at index 0.
        String[] params = Arrays.copyOfRange(args, 1, args.length);

        switch (sub) {
            case "depositar", "deposit", "ingresar" -> deposit(sender, params);
            case "retirar", "withdraw", "sacar" -> withdraw(sender, params);
            case "dar", "pagar", "pay", "transferir" -> give(sender, params);
            case "contar", "saldo", "balance", "info" -> balance(sender);
            case "cambio", "convertir", "convert" -> exchange(sender, params);
            case "cartera", "wallet" -> wallet(sender);
            default -> sender.sendMessage(ChatColor.RED + "Subcomando desconocido. Usa /kc help.");
        }

        return true;
    }

    private void deposit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Solo un jugador puede usar este comando.");
            return;
        }

        int amount = resolveAmount(args, plugin.getCashService().getCashAmount(player));

        // Catches a missing argument, non-numeric, zero or negative input, and "all" when the
        // player carries no cash.
        if (amount <= 0) {
            player.sendMessage(ChatColor.YELLOW + "Uso: /kc depositar <cantidad|all>");
            return;
        }

        // Keyed by UUID; the outcome also reports change, which is appended to the reply only when
        // positive.
        MoneyTransactionOutcome outcome = plugin.getMoneyTransactionService().depositFromCash(player.getUniqueId(), amount);

        if (!outcome.isSuccess()) {
            player.sendMessage(error(outcome));
            return;
        }

        // Logged only after a successful outcome, with the reported change in the details.
        plugin.getMoneyAuditLogger().log("CASH_DEPOSIT", player, null, amount, "cash-to-bank change=" + outcome.getChange());

        player.sendMessage(ChatColor.GREEN + "Has depositado " + money(amount) + " en el banco." + change(outcome.getChange()));
    }

    private void withdraw(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Solo un jugador puede usar este comando.");
            return;
        }

        int amount;
        if (args.length > 0 && (args[0].equalsIgnoreCase("all") || args[0].equalsIgnoreCase("todo"))) {
            // The double bank balance is clamped to the range 0 to Integer.MAX_VALUE and
            // truncated: 1234.75 becomes 1234, and a negative balance becomes 0 and falls through
            // to the usage message.
            amount = (int) Math.min(Integer.MAX_VALUE, Math.max(0, plugin.getVaultManager().getEconomy().getBalance(player)));
        } else {
            amount = parsePositive(args);
        }

        if (amount <= 0) {
            player.sendMessage(ChatColor.YELLOW + "Uso: /kc retirar <cantidad|all>");
            return;
        }

        // Failures such as a withdrawal limit or a full inventory arrive as error codes and are
        // turned into text by error().
        MoneyTransactionOutcome outcome = plugin.getMoneyTransactionService().withdrawToCash(player.getUniqueId(), amount);

        if (!outcome.isSuccess()) {
            player.sendMessage(error(outcome));
            return;
        }

        plugin.getMoneyAuditLogger().log("BANK_WITHDRAW", player, null, amount, "bank-to-cash");

        player.sendMessage(ChatColor.GREEN + "Has retirado " + money(amount) + " en efectivo.");
    }

    private void give(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Solo un jugador puede usar este comando.");
            return;
        }

        // Both a player name and an amount are required.
        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Uso: /kc dar <jugador> <cantidad>");
            return;
        }

        // getPlayerExact needs the full exact name of an online player; args[1] is wrapped in a
        // new array because parsePositive reads only index 0.
        Player target = Bukkit.getPlayerExact(args[0]);
        int amount = parsePositive(new String[]{args[1]});

        if (target == null) {
            player.sendMessage(ChatColor.RED + "Jugador no encontrado u offline.");
            return;
        }

        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "No puedes darte dinero a ti mismo.");
            return;
        }

        if (amount <= 0) {
            player.sendMessage(ChatColor.RED + "La cantidad debe ser positiva.");
            return;
        }

        // Every check runs before any cash is taken: the sender's cash, then the exact banknote
        // items for the amount and whether the target can hold them. A full target inventory
        // therefore aborts with nothing lost.
        if (!plugin.getCashService().hasCash(player, amount)) {
            player.sendMessage(ChatColor.RED + "No tienes suficiente efectivo.");
            return;
        }

        List<ItemStack> preview = plugin.getCashService().createBanknotes(amount);

        if (!plugin.getCashService().canReceive(target, preview)) {
            player.sendMessage(ChatColor.RED + "El inventario del jugador está lleno.");
            return;
        }

        // Cash is removed only after all checks pass; if removal fails, nothing is handed to the
        // target.
        if (!plugin.getCashService().removeExactCash(player, amount)) {
            player.sendMessage(ChatColor.RED + "No se pudo completar la transferencia.");
            return;
        }

        // Hands over the same item list that was checked for space above.
        plugin.getCashService().giveItems(target, preview);

        plugin.getMoneyAuditLogger().log("CASH_TRANSFER", player, target, amount, "player-to-player");

        player.sendMessage(ChatColor.GREEN + "Has dado " + money(amount) + " en efectivo a " + target.getName() + ".");
        target.sendMessage(ChatColor.GREEN + "Has recibido " + money(amount) + " en efectivo de " + player.getName() + ".");
    }

    private void balance(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Solo un jugador puede usar este comando.");
            return;
        }

        int cash = plugin.getCashService().getCashAmount(player);
        // Bank is Vault's double balance and cash an int count, so the total is added as a double.
        double bank = plugin.getVaultManager().getEconomy().getBalance(player);

        player.sendMessage(ChatColor.GOLD + "=== KelfuCash ===");
        player.sendMessage(ChatColor.YELLOW + "Banco: " + ChatColor.WHITE + "$" + MoneyFormatter.formatMoney(bank));
        player.sendMessage(ChatColor.YELLOW + "Efectivo: " + ChatColor.WHITE + "$" + MoneyFormatter.formatMoney(cash));
        player.sendMessage(ChatColor.YELLOW + "Total: " + ChatColor.GREEN + "$" + MoneyFormatter.formatMoney(bank + cash));
    }

    private void exchange(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Solo un jugador puede usar este comando.");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Uso: /kc cambio <cantidad|all> <pequeño|grande>");
            return;
        }

        int amount = resolveAmount(args, plugin.getCashService().getCashAmount(player));
        if (amount <= 0) {
            player.sendMessage(ChatColor.RED + "Cantidad inválida.");
            return;
        }

        // Only "pequeño" (any case) selects 500; "grande", or any other word including a typo,
        // selects 25000.
        int maxDenomination = args[1].equalsIgnoreCase("pequeño") ? 500 : 25000;
        CashService.ExchangeResult result = plugin.getCashService().exchange(player, amount, maxDenomination, 128);

        // Any result not listed here falls to the generic failure message.
        switch (result) {
            case SUCCESS -> player.sendMessage(ChatColor.GREEN + "Cambio realizado correctamente.");
            case INSUFFICIENT_CASH -> player.sendMessage(ChatColor.RED + "No tienes suficiente efectivo.");
            case INVENTORY_FULL -> player.sendMessage(ChatColor.RED + "No hay espacio suficiente en el inventario.");
            case TOO_MANY_ITEMS -> player.sendMessage(ChatColor.RED + "El cambio generaría demasiados objetos.");
            case INVALID_DENOMINATION -> player.sendMessage(ChatColor.RED + "Esa cantidad no puede representarse con los billetes disponibles.");
            default -> player.sendMessage(ChatColor.RED + "No se pudo realizar el cambio.");
        }
    }

    private void wallet(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Solo un jugador puede usar la cartera.");
            return;
        }

        player.sendMessage(ChatColor.GOLD + "=== Cartera ===");
        player.sendMessage(ChatColor.GRAY + "La cartera es un shulker encantado con efectivo.");
        player.sendMessage(ChatColor.GRAY + "Clic derecho para retirar todo su contenido.");
        player.sendMessage(ChatColor.GRAY + "Cuando queda vacía vuelve a ser un shulker normal.");
    }

    private void help(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== KelfuCash ===");
        sender.sendMessage(ChatColor.YELLOW + "/kc depositar <cantidad|all>");
        sender.sendMessage(ChatColor.YELLOW + "/kc retirar <cantidad|all>");
        sender.sendMessage(ChatColor.YELLOW + "/kc dar <jugador> <cantidad>");
        sender.sendMessage(ChatColor.YELLOW + "/kc contar");
        sender.sendMessage(ChatColor.YELLOW + "/kc cambio <cantidad|all> <pequeño|grande>");
        sender.sendMessage(ChatColor.YELLOW + "/kc cartera");
    }

    /**
     * True when value equals any option, ignoring case.
     */
    private static boolean is(String value, String... options) {
        return Arrays.stream(options).anyMatch(option -> option.equalsIgnoreCase(value));
    }

    /**
     * Reads only args[0] and returns -1 for no argument, text that is not an int (including values
     * beyond the int range, which parseInt rejects), zero or a negative number. For example "50"
     * gives 50, while "0" and "abc" both give -1.
     */
    private static int parsePositive(String[] args) {
        if (args.length == 0) return -1;

        try {
            int amount = Integer.parseInt(args[0]);
            return amount > 0 ? amount : -1;
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static int resolveAmount(String[] args, int allAmount) {
        if (args.length == 0) return -1;

        if (args[0].equalsIgnoreCase("all") || args[0].equalsIgnoreCase("todo")) {
            return allAmount;
        }

        return parsePositive(args);
    }

    private static String money(int amount) {
        return "$" + MoneyFormatter.formatMoney(amount);
    }

    /**
     * Returns an empty string when there is no change, so the deposit message ends cleanly.
     */
    private static String change(int amount) {
        return amount > 0 ? ChatColor.YELLOW + " Cambio devuelto: " + money(amount) + "." : "";
    }

    /**
     * Maps the outcome's error code to a red Spanish message; codes without their own case get the
     * generic text.
     */
    private static String error(MoneyTransactionOutcome outcome) {
        return switch (outcome.getErrorCode()) {
            case INSUFFICIENT_FUNDS -> ChatColor.RED + "No tienes suficiente dinero.";
            case WITHDRAWAL_LIMIT -> ChatColor.RED + "Has alcanzado el límite de retirada.";
            case INVENTORY_FULL -> ChatColor.RED + "No hay espacio suficiente en el inventario.";
            case ECONOMY_ERROR -> ChatColor.RED + "La economía no pudo completar la operación.";
            default -> ChatColor.RED + "No se pudo completar la operación.";
        };
    }
}
