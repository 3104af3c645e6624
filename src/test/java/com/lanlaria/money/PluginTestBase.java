/*
 * Shared JUnit base that gives each test a temporary folder and a ConsoleHost with the plugin
 * loaded. Its helpers run console lines, read cash, bank and the audit log, and fill inventories.
 * Every host in one test writes to the same console buffer, so output from a reboot follows the
 * first boot's output. Helpers look the plugin and players up on the current host, so they keep
 * working after boot is called again.
 */
package com.lanlaria.money;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleHost;
import standin.MemoryEconomy;

/**
 * Loads the plugin into the stand-in console host, as the README's start does, with Alex (op) and
 * Bea online.
 */
public abstract class PluginTestBase {

    /**
     * A new folder for each test; the plugin's data lives under plugins/KelfuCash inside it.
     */
    @TempDir
    protected Path dir;
    protected ConsoleHost host;
    /**
     * Kept across boots, so a test can check output from every host it started.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeEach
    void boot() {
        boot(null, "Vault", "PlaceholderAPI");
        run("join Alex", "join Bea", "op Alex");
    }

    /**
     * Starts a new host in the same folder; a non-null economy replaces the stand-in's.
     */
    protected void boot(Economy economy, String... standIns) {
        // Autoflush is on, so console() sees each line as soon as it is printed.
        host = new ConsoleHost(dir.toFile(), new PrintStream(console, true, StandardCharsets.UTF_8), standIns);
        // Registered before load, so the plugin's setupEconomy finds this economy.
        if (economy != null) {
            host.getServer().getServicesManager().register(Economy.class, economy);
        }
        try {
            host.load(getClass().getClassLoader());
        } catch (Exception e) {
            // Wraps the checked exception, so boot can be called from tests without a throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    protected List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // Each input's printed lines are appended in order, so one call can check several
            // commands at once.
            out.addAll(host.run(line));
        }
        return out;
    }

    /**
     * All printed lines joined, for contains checks.
     */
    protected String out(String... lines) {
        return String.join("\n", run(lines));
    }

    /**
     * Everything the hosts of this test have printed, enable and disable lines included.
     */
    protected String console() {
        return console.toString(StandardCharsets.UTF_8);
    }

    protected static UUID id(String name) {
        // Builds the same name-based UUID from "OfflinePlayer:" plus the name that Bukkit uses for
        // offline-mode players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The stand-in economy, except that every deposit to the given players fails.
     */
    protected static Economy refusingDepositsTo(UUID... refused) {
        MemoryEconomy economy = new MemoryEconomy();
        return new Economy() {
            @Override
            public double getBalance(OfflinePlayer player) {
                return economy.getBalance(player);
            }

            @Override
            public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
                return economy.withdrawPlayer(player, amount);
            }

            @Override
            public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
                // Refused deposits return FAILURE with zero amount and balance; Set.of throws if
                // the same UUID is passed twice.
                return Set.of(refused).contains(player.getUniqueId())
                        ? new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "refused")
                        : economy.depositPlayer(player, amount);
            }
        };
    }

    protected MoneyPlugin plugin() {
        // Looked up by name on each call, so after a reboot it returns the new host's plugin.
        return (MoneyPlugin) host.getServer().getPluginManager().getPlugin("KelfuCash");
    }

    protected Player player(String name) {
        return host.getServer().getPlayerExact(name);
    }

    protected int cash(String name) {
        // Cash counts the banknotes in the player's inventory through CashService.
        return plugin().getCashService().getCashAmount(player(name));
    }

    protected double bank(String name) {
        // Reads the economy that VaultManager found, so it is null when setup failed.
        return plugin().getVaultManager().getEconomy().getBalance(player(name));
    }

    protected List<String> audit() {
        try {
            Path log = dir.resolve("plugins/KelfuCash/money-audit.log");
            // Gives an empty list when nothing has been audited yet and the log does not exist.
            return Files.exists(log) ? Files.readAllLines(log) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fills every empty storage slot of the player with a full stack of plain diamonds.
     */
    protected void fill(String name) {
        Player player = player(name);
        // Slots 0 to 35 are storage; stacks already there are kept, so held notes can still be
        // removed or topped up.
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot) == null) {
                player.getInventory().setItem(slot, new ItemStack(Material.DIAMOND, 64));
            }
        }
    }
}
