/*
 * Handles the admin command for a cash-and-bank money system: after a permission check, the first
 * argument picks a subcommand and the remaining arguments are handed on as a copied array. Each
 * money subcommand resolves an online player by exact name and parses a non-negative integer
 * amount. It then calls one plugin service: the cash service, the transaction service, the cash
 * transaction manager or the Vault economy. Only after that call succeeds does it write an audit
 * entry and report to the sender. Player senders are recorded as the actor in audit entries, and
 * any other sender is recorded as null. The logs subcommand reads the audit logger's own file back
 * to the sender.
 */
package com.lanlaria.money.command;

import com.lanlaria.money.MoneyPlugin;
import com.lanlaria.money.transaction.CashTransactionManager;
import com.lanlaria.money.transaction.MoneyTransactionOutcome;
import com.lanlaria.money.util.MoneyFormatter;

import java.io.IOException;
import java.nio.file.Files;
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

public final class KcaCommand implements CommandExecutor {
    /**
     * Single access point to every service this command uses; each subcommand fetches its service
     * through it on each call.
     */
    private final MoneyPlugin plugin;

    public KcaCommand(MoneyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
            CommandSender sender,
            Command command,
            String label,
            String[] args
    ) {
        // Checked before any argument handling, so even the help listing needs the admin
        // permission.
        if (!sender.hasPermission("kelfucash.admin")) {
            sender.sendMessage(ChatColor.RED + "No tienes permiso para usar KelfuCash Admin.");
            return true;
        }

        // No arguments, or "help"/"ayuda" in any letter case, shows the help listing instead of
        // running a subcommand.
        if (args.length == 0 || is(args[0], "help", "ayuda")) {
            help(sender);
            return true;
        }

        // Lowercasing with Locale.ROOT keeps matching independent of the server's default locale,
        // where some languages map letters such as "I" differently.
        String subCommand = args[0].toLowerCase(Locale.ROOT);
        // For a lone subcommand, copyOfRange(args, 1, 1) yields an empty array, so the subcommand
        // sees no arguments and prints its own usage line.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);

        switch (subCommand) {
            case "dar" -> give(sender, rest);
            case "quitar" -> remove(sender, rest);
            case "depositar" -> deposit(sender, rest);
            case "retirar" -> withdraw(sender, rest);
            case "set", "establecer" -> set(sender, rest);
            case "logs", "log" -> logs(sender, rest);
            case "reload", "recargar" -> reload(sender);
            case "info" -> info(sender, rest);
            default -> sender.sendMessage(
                    ChatColor.RED + "Subcomando desconocido. Usa /kca help."
            );
        }

        // Always true, even for unknown subcommands, so Bukkit never adds the usage text from the
        // plugin descriptor on top of these messages.
        return true;
    }

    /**
     * Adds banknotes for the amount to an online player's inventory.
     */
    private void give(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(
                    ChatColor.YELLOW + "Uso: /kca dar <jugador> <cantidad>"
            );
            return;
        }

        // Resolves only players who are online now; offline names give null and are rejected
        // below.
        Player target = Bukkit.getPlayerExact(args[0]);
        int amount = parse(args[1]);

        // Because parse returns -1 for any bad input, this one test rejects non-numbers,
        // negatives, overflowing values and zero together.
        if (target == null || amount <= 0) {
            sender.sendMessage(ChatColor.RED + "Jugador o cantidad inválidos.");
            return;
        }

        // On a false result nothing is logged and the target gets no message; the sender is told
        // to check the inventory.
        if (!plugin.getCashService().giveCash(target, amount)) {
            sender.sendMessage(
                    ChatColor.RED + "No se pudo entregar el efectivo. Comprueba el inventario."
            );
            return;
        }

        // The ternary pattern-match passes the admin as actor only when the sender is a player;
        // console senders log a null actor.
        plugin.getMoneyAuditLogger().log(
                "ADMIN_GIVE_CASH",
                sender instanceof Player p ? p : null,
                target,
                amount,
                "admin-give"
        );

        sender.sendMessage(
                ChatColor.GREEN + "Has dado " + money(amount) + "$ a " + target.getName() + "."
        );

        // Only the give subcommand notifies the target player.
        target.sendMessage(
                ChatColor.GREEN + "Un administrador te ha dado " + money(amount) + "$ en efectivo."
        );
    }

    /**
     * Takes cash from an online player's inventory. A false result is reported to the sender as
     * either too little cash or no room for change, and nothing is logged.
     */
    private void remove(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(
                    ChatColor.YELLOW + "Uso: /kca quitar <jugador> <cantidad>"
            );
            return;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        int amount = parse(args[1]);

        if (target == null || amount <= 0) {
            sender.sendMessage(ChatColor.RED + "Jugador o cantidad inválidos.");
            return;
        }

        if (!plugin.getCashService().removeCashAmount(target, amount)) {
            sender.sendMessage(
                    ChatColor.RED + "El jugador no tiene suficiente efectivo o no hay espacio para devolver el cambio."
            );
            return;
        }

        plugin.getMoneyAuditLogger().log(
                "ADMIN_REMOVE_CASH",
                sender instanceof Player p ? p : null,
                target,
                amount,
                "admin-remove"
        );

        sender.sendMessage(
                ChatColor.GREEN + "Has quitado " + money(amount) + "$ a " + target.getName() + "."
        );
    }

    /**
     * Moves cash from the player into the bank through the transaction service, which is addressed
     * by UUID rather than by the Player object.
     */
    private void deposit(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(
                    ChatColor.YELLOW + "Uso: /kca depositar <jugador> <cantidad>"
            );
            return;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        int amount = parse(args[1]);

        if (target == null || amount <= 0) {
            sender.sendMessage(ChatColor.RED + "Jugador o cantidad inválidos.");
            return;
        }

        MoneyTransactionOutcome outcome = plugin.getMoneyTransactionService()
                .depositFromCash(target.getUniqueId(), amount);

        // Only the outcome's success flag is read; any detail it carries is not shown to the
        // sender.
        if (!outcome.isSuccess()) {
            sender.sendMessage(
                    ChatColor.RED + "No se pudo depositar el efectivo del jugador."
            );
            return;
        }

        plugin.getMoneyAuditLogger().log(
                "ADMIN_DEPOSIT_CASH",
                sender instanceof Player p ? p : null,
                target,
                amount,
                "admin-cash-to-bank"
        );

        sender.sendMessage(
                ChatColor.GREEN + "Has depositado " + money(amount)
                        + "$ de " + target.getName() + "."
        );
    }

    /**
     * Moves money from the player's bank into cash through the cash transaction manager and checks
     * only the returned result's success flag.
     */
    private void withdraw(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(
                    ChatColor.YELLOW + "Uso: /kca retirar <jugador> <cantidad>"
            );
            return;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        int amount = parse(args[1]);

        if (target == null || amount <= 0) {
            sender.sendMessage(ChatColor.RED + "Jugador o cantidad inválidos.");
            return;
        }

        CashTransactionManager.TransactionResult result = plugin.getCashTransactionManager().withdraw(
                target,
                amount,
                false
        );

        if (!result.isSuccess()) {
            sender.sendMessage(
                    ChatColor.RED + "No se pudo retirar el dinero del banco del jugador."
            );
            return;
        }

        // Logged under a bank-side event name, unlike deposit, which logs a cash-side name.
        plugin.getMoneyAuditLogger().log(
                "ADMIN_WITHDRAW_BANK",
                sender instanceof Player p ? p : null,
                target,
                amount,
                "admin-bank-to-cash"
        );

        sender.sendMessage(
                ChatColor.GREEN + "Has retirado " + money(amount)
                        + "$ del banco de " + target.getName() + "."
        );
    }

    /**
     * Sets cash, bank or both to an exact amount. The amount comes from the third argument, and
     * zero passes the check below, so an admin can clear a balance.
     */
    private void set(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(
                    ChatColor.YELLOW
                            + "Uso: /kca set <jugador> <efectivo|banco|total> <cantidad>"
            );
            return;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        int amount = parse(args[2]);

        if (target == null || amount < 0) {
            sender.sendMessage(ChatColor.RED + "Jugador o cantidad inválidos.");
            return;
        }

        // Both Spanish and English words are accepted for bank and cash; "total" has one spelling.
        String type = args[1].toLowerCase(Locale.ROOT);

        // Bank is set by applying the difference: balance 150.5 with amount 100 gives delta -50.5,
        // so 50.5 is withdrawn; balance 150 with amount 200 deposits 50; an equal balance makes no
        // economy call.
        if (type.equals("banco") || type.equals("bank")) {
            double currentBank = plugin.getVaultManager()
                    .getEconomy()
                    .getBalance(target);
            double delta = amount - currentBank;

            if (delta > 0) {
                plugin.getVaultManager()
                        .getEconomy()
                        .depositPlayer(target, delta);
            } else if (delta < 0) {
                plugin.getVaultManager()
                        .getEconomy()
                        .withdrawPlayer(target, -delta);
            }

            plugin.getMoneyAuditLogger().log(
                    "ADMIN_SET_BANK",
                    sender instanceof Player p ? p : null,
                    target,
                    amount,
                    "set-bank"
            );

            sender.sendMessage(
                    ChatColor.GREEN + "Banco establecido en "
                            + money(amount) + "$."
            );
            return;
        }

        // Replaces every banknote in the inventory with a freshly built set worth the amount,
        // leaving the bank untouched.
        if (type.equals("efectivo") || type.equals("cash")) {
            List<ItemStack> oldNotes = plugin.getBanknoteManager()
                    .getBanknotesFromInventory(target);

            List<ItemStack> newNotes = plugin.getCashService()
                    .createBanknotes(amount);

            // The fit check runs before anything is removed, so a failed check leaves the
            // inventory exactly as it was.
            if (!plugin.getCashService().canReceiveAfterRemoving(
                    target,
                    oldNotes,
                    newNotes
            )) {
                sender.sendMessage(
                        ChatColor.RED
                                + "No hay espacio suficiente para establecer ese efectivo."
                );
                return;
            }

            // If removing the old notes fails, the new notes are never given.
            if (!plugin.getCashService().removeItems(target, oldNotes)) {
                sender.sendMessage(
                        ChatColor.RED + "No se pudo retirar el efectivo anterior."
                );
                return;
            }

            // The return value of giveItems is not checked; the earlier fit check is what this
            // step relies on.
            plugin.getCashService().giveItems(target, newNotes);

            plugin.getMoneyAuditLogger().log(
                    "ADMIN_SET_CASH",
                    sender instanceof Player p ? p : null,
                    target,
                    amount,
                    "set-cash"
            );

            sender.sendMessage(
                    ChatColor.GREEN + "Efectivo establecido en "
                            + money(amount) + "$."
            );
            return;
        }

        // Puts the whole amount into cash and empties the bank: bank 300 and cash 50 with amount
        // 100 ends with bank 0 and notes worth 100.
        if (type.equals("total")) {
            List<ItemStack> oldNotes = plugin.getBanknoteManager()
                    .getBanknotesFromInventory(target);

            List<ItemStack> newNotes = plugin.getCashService()
                    .createBanknotes(amount);

            if (!plugin.getCashService().canReceiveAfterRemoving(
                    target,
                    oldNotes,
                    newNotes
            )) {
                sender.sendMessage(
                        ChatColor.RED + "No hay espacio suficiente."
                );
                return;
            }

            if (!plugin.getCashService().removeItems(target, oldNotes)) {
                sender.sendMessage(
                        ChatColor.RED + "No se pudo establecer el total."
                );
                return;
            }

            double currentBank = plugin.getVaultManager()
                    .getEconomy()
                    .getBalance(target);

            // Only a positive balance is withdrawn; a zero or negative balance is left as is.
            if (currentBank > 0.0) {
                plugin.getVaultManager()
                        .getEconomy()
                        .withdrawPlayer(target, currentBank);
            }

            // New notes are given only after both the old notes and the bank balance are cleared.
            plugin.getCashService().giveItems(target, newNotes);

            plugin.getMoneyAuditLogger().log(
                    "ADMIN_SET_TOTAL",
                    sender instanceof Player p ? p : null,
                    target,
                    amount,
                    "set-total"
            );

            sender.sendMessage(
                    ChatColor.GREEN + "Total establecido en "
                            + money(amount) + "$."
            );
            return;
        }

        // Reached for any type word other than the accepted ones.
        sender.sendMessage(
                ChatColor.YELLOW + "Tipo válido: efectivo, banco o total."
        );
    }

    /**
     * Shows the tail of the audit log. A missing, non-numeric, zero or negative count falls back
     * to 20.
     */
    private void logs(CommandSender sender, String[] args) {
        int limit = args.length == 0 ? 20 : parse(args[0]);

        if (limit <= 0) {
            limit = 20;
        }

        try {
            // Reads the whole file into memory on every call, on the thread that runs the command.
            List<String> lines = Files.readAllLines(
                    plugin.getMoneyAuditLogger().getFile().toPath()
            );

            int start = Math.max(
                    0,
                    lines.size() - Math.min(limit, 100)
            );

            sender.sendMessage(
                    ChatColor.GOLD + "=== KelfuCash Logs ==="
            );

            for (int i = start; i < lines.size(); i++) {
                sender.sendMessage(
                        ChatColor.GRAY + lines.get(i)
                );
            }

            // For an empty file the header is still sent, followed by this notice.
            if (lines.isEmpty()) {
                sender.sendMessage(
                        ChatColor.GRAY + "No hay logs todavía."
                );
            }

        } catch (IOException exception) {
            // A read failure shows this generic message; the exception itself is not logged.
            sender.sendMessage(
                    ChatColor.RED + "No se pudieron leer los logs."
            );
        }
    }

    /**
     * Prints bank, cash and their sum for an online player.
     */
    private void info(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(
                    ChatColor.YELLOW + "Uso: /kca info <jugador>"
            );
            return;
        }

        Player target = Bukkit.getPlayerExact(args[0]);

        if (target == null) {
            sender.sendMessage(
                    ChatColor.RED + "Jugador offline o no encontrado."
            );
            return;
        }

        int cash = plugin.getCashService().getCashAmount(target);
        double bank = plugin.getVaultManager()
                .getEconomy()
                .getBalance(target);

        // The total adds the int cash amount to the double bank balance, so a fractional bank
        // balance carries into the total.
        sender.sendMessage(
                ChatColor.GOLD + target.getName()
                        + ChatColor.GRAY + " | Banco: $"
                        + MoneyFormatter.formatMoney(bank)
                        + " | Efectivo: $"
                        + MoneyFormatter.formatMoney(cash)
                        + " | Total: $"
                        + MoneyFormatter.formatMoney(bank + cash)
        );
    }

    /**
     * Reloads the plugin's configuration through Bukkit's reloadConfig; no service is rebuilt
     * here.
     */
    private void reload(CommandSender sender) {
        plugin.reloadConfig();

        sender.sendMessage(
                ChatColor.GREEN + "KelfuCash recargado."
        );
    }

    /**
     * Lists the subcommands under their Spanish names; aliases such as "ayuda", "establecer",
     * "log" and "recargar" work but are not listed.
     */
    private void help(CommandSender sender) {
        sender.sendMessage(
                ChatColor.GOLD + "=== KelfuCash Admin ==="
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca dar <jugador> <cantidad>"
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca quitar <jugador> <cantidad>"
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca depositar <jugador> <cantidad>"
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca retirar <jugador> <cantidad>"
        );

        sender.sendMessage(
                ChatColor.YELLOW
                        + "/kca set <jugador> <efectivo|banco|total> <cantidad>"
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca info <jugador>"
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca logs [cantidad]"
        );

        sender.sendMessage(
                ChatColor.YELLOW + "/kca reload"
        );
    }

    /**
     * Case-insensitive match against any option; a null value simply matches nothing, because
     * equalsIgnoreCase(null) is false.
     */
    private static boolean is(String value, String... options) {
        return Arrays.stream(options)
                .anyMatch(option -> option.equalsIgnoreCase(value));
    }

    /**
     * Returns -1 for every invalid input: "abc" and "-5" give -1, "0" gives 0, and "3000000000"
     * overflows int, so parseInt throws and it also gives -1.
     */
    private static int parse(String value) {
        try {
            int amount = Integer.parseInt(value);
            return amount >= 0 ? amount : -1;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Formats whole amounts for messages with the shared money formatter.
     */
    private static String money(int amount) {
        return MoneyFormatter.formatMoney(amount);
    }
}
