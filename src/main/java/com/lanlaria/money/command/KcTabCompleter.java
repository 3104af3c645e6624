/*
 * Suggests tab completions for /kc and /kca. The command's registered name picks the admin or user
 * subcommand list for the first argument. Later arguments get player names, amount keywords, set
 * targets or log counts, depending on the subcommand and argument position. Every suggestion is a
 * case-insensitive prefix match on what has been typed so far, and anything unmatched gets an
 * empty list.
 */
package com.lanlaria.money.command;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class KcTabCompleter implements TabCompleter {

    private static final List<String> USER = List.of("depositar", "retirar", "dar", "contar", "cambio", "cartera", "help");
    private static final List<String> ADMIN = List.of("dar", "quitar", "depositar", "retirar", "set", "info", "logs", "reload", "help");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Uses the registered name, so any alias of kca also gets admin suggestions.
        boolean admin = command.getName().equalsIgnoreCase("kca");

        if (args.length == 1) {
            return filter(admin ? ADMIN : USER, args[0]);
        }

        String sub = args[0].toLowerCase(Locale.ROOT);

        if (admin) {
            // For these admin subcommands the second argument is a target player.
            if (Set.of("dar", "quitar", "depositar", "retirar", "set", "info").contains(sub) && args.length == 2) {
                return players(args[1]);
            }

            if (sub.equals("set") && args.length == 3) {
                return filter(List.of("efectivo", "banco", "total"), args[2]);
            }

            if (sub.equals("logs") && args.length == 2) {
                return filter(List.of("10", "20", "50", "100"), args[1]);
            }

            return List.of();
        }

        if (sub.equals("dar") && args.length == 2) {
            return players(args[1]);
        }

        // Only the keywords are offered here; typing digits matches neither, so no suggestion
        // appears.
        if (Set.of("depositar", "retirar", "cambio").contains(sub) && args.length == 2) {
            return filter(List.of("all", "todo"), args[1]);
        }

        if (sub.equals("cambio") && args.length == 3) {
            return filter(List.of("pequeño", "grande"), args[2]);
        }

        return List.of();
    }

    /**
     * Lists online player names starting with the typed text, ignoring case.
     */
    private List<String> players(String input) {
        String lower = input.toLowerCase(Locale.ROOT);

        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }

    /**
     * Keeps the given order and returns only the entries that start with the typed text, ignoring
     * case; an empty input returns all of them.
     */
    private List<String> filter(List<String> values, String input) {
        String lower = input.toLowerCase(Locale.ROOT);

        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }
}
