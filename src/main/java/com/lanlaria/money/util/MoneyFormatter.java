package com.lanlaria.money.util;

import java.util.Locale;

public final class MoneyFormatter {

    private MoneyFormatter() {
    }

    public static String formatMoney(int amount) {
        // Grouping comes from the default locale and only commas become dots, so 1234567 prints as
        // 1.234.567 where the locale groups with commas.
        return String.format("%,d", amount).replace(",", ".");
    }
    public static String formatCompact(double amount) {

        double absoluteAmount = Math.abs(amount);

        String suffix = "";
        double value = amount;

        // Tiers are chosen on the absolute value, so negative amounts get the same suffix and keep
        // their sign. Each tier starts where the one below would round to 1000.00, so 999999
        // prints as 1M rather than 1000k.
        if (absoluteAmount >= 999_995_000_000D) {
            suffix = "T";
            value = amount / 1_000_000_000_000D;
        } else if (absoluteAmount >= 999_995_000D) {
            suffix = "B";
            value = amount / 1_000_000_000D;
        } else if (absoluteAmount >= 999_995D) {
            suffix = "M";
            value = amount / 1_000_000D;
        } else if (absoluteAmount >= 1_000D) {
            suffix = "k";
            value = amount / 1_000D;
        }

        // Amounts under 1000 in magnitude take the full formatter.
        if (suffix.isEmpty()) {
            return formatMoney(amount);
        }

        // Strip trailing zeros and a dangling decimal point
        String formatted = String.format(Locale.US, "%.2f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");

        // For example, 1500000 gives "1.50", then "1.5", so "1.5M"; 2000000 gives "2M".
        return formatted + suffix;
    }

    public static String formatMoney(double amount) {

        // Whole values print with no decimal part.
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount)
                    .replace(",", ".");
        }

        // Swap separators: "." for grouping, "," for decimals
        return String.format("%,.2f", amount)
                .replace(",", "X")
                .replace(".", ",")
                .replace("X", ".");
    }
}
