/*
 * Starts up the economy plugin. On enable it builds the shared services in a fixed order and
 * confirms a Vault economy is available. It then wires the /kc and /kca commands, the two
 * listeners and, when present, the PlaceholderAPI expansion. On disable it saves the withdrawal
 * limits. Other classes reach every service through the getters on this one plugin instance.
 * Services built after the Vault check stay null when that check fails.
 */
package com.lanlaria.money;

import com.lanlaria.money.audit.MoneyAuditLogger;
import com.lanlaria.money.command.KcCommand;
import com.lanlaria.money.command.KcTabCompleter;
import com.lanlaria.money.command.KcaCommand;
import com.lanlaria.money.economy.VaultManager;
import com.lanlaria.money.economy.VaultService;
import com.lanlaria.money.item.BanknoteManager;
import com.lanlaria.money.listener.BanknoteListener;
import com.lanlaria.money.listener.WalletListener;
import com.lanlaria.money.message.MessageManager;
import com.lanlaria.money.placeholder.MoneyExpansion;
import com.lanlaria.money.service.CashService;
import com.lanlaria.money.service.MoneyService;
import com.lanlaria.money.transaction.CashTransactionManager;
import com.lanlaria.money.transaction.MoneyTransactionService;
import com.lanlaria.money.transaction.MoneyTransactionServiceImpl;
import com.lanlaria.money.withdrawal.WithdrawalLimitManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class MoneyPlugin extends JavaPlugin {

    private BanknoteManager banknoteManager;
    private VaultManager vaultManager;
    private VaultService vaultService;
    private MessageManager messageManager;
    private WithdrawalLimitManager withdrawalLimitManager;
    private CashService cashService;
    private MoneyService moneyService;
    private CashTransactionManager cashTransactionManager;
    private MoneyTransactionService moneyTransactionService;
    private MoneyAuditLogger moneyAuditLogger;

    @Override
    public void onEnable() {
        // Writes the bundled default config to the data folder only when none exists yet, so it is
        // in place before any service below is constructed.
        saveDefaultConfig();

        // These five objects are built before the economy check, so they exist even if enabling
        // stops at the Vault failure below.
        this.moneyAuditLogger = new MoneyAuditLogger(this);
        this.banknoteManager = new BanknoteManager(this);
        this.messageManager = new MessageManager(this);
        this.vaultManager = new VaultManager(this);
        this.vaultService = new VaultService(this);

        // On failure the plugin disables itself and returns, leaving every field from here down
        // null; onDisable and callers of the getters must tolerate that.
        if (!vaultManager.setupEconomy()) {
            getLogger().severe("No se ha podido conectar con Vault y una economía compatible.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Built only once Vault is confirmed.
        this.withdrawalLimitManager = new WithdrawalLimitManager(this);
        this.cashService = new CashService(this);
        this.cashTransactionManager = new CashTransactionManager(this);
        this.moneyTransactionService = new MoneyTransactionServiceImpl(this);
        // Receives the transaction service and cash service instances created just above, so this
        // line must stay after them.
        this.moneyService = new MoneyService(moneyTransactionService, cashService);

        KcCommand kc = new KcCommand(this);
        KcaCommand kca = new KcaCommand(this);
        // A single completer serves both commands; it tells them apart by the command's registered
        // name, not by the label typed.
        KcTabCompleter completer = new KcTabCompleter();

        // getCommand returns null when the command is not declared in plugin.yml; the guard skips
        // wiring instead of throwing.
        if (getCommand("kc") != null) {
            getCommand("kc").setExecutor(kc);
            getCommand("kc").setTabCompleter(completer);
        }

        if (getCommand("kca") != null) {
            getCommand("kca").setExecutor(kca);
            getCommand("kca").setTabCompleter(completer);
        }

        getServer().getPluginManager().registerEvents(new BanknoteListener(this), this);
        getServer().getPluginManager().registerEvents(new WalletListener(this), this);

        // PlaceholderAPI is optional: the expansion is registered only when that plugin is loaded.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new MoneyExpansion(this).register();
            getLogger().info("PlaceholderAPI conectado correctamente.");
        }

        getLogger().info("KelfuCash 1.1.0 se ha activado correctamente.");
    }

    @Override
    public void onDisable() {
        // Null when enabling stopped at the Vault check, in which case there is nothing to save.
        if (withdrawalLimitManager != null) {
            withdrawalLimitManager.save();
        }

        getLogger().info("KelfuCash se ha desactivado.");
    }

    public BanknoteManager getBanknoteManager() {
        return banknoteManager;
    }

    public VaultService getVaultService() {
        return vaultService;
    }

    public VaultManager getVaultManager() {
        return vaultManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Returns null if enabling stopped at the Vault check, as do the cash, money, cash-transaction
     * and transaction getters below.
     */
    public WithdrawalLimitManager getWithdrawalLimitManager() {
        return withdrawalLimitManager;
    }

    public CashService getCashService() {
        return cashService;
    }

    public MoneyService getMoneyService() {
        return moneyService;
    }

    public CashTransactionManager getCashTransactionManager() {
        return cashTransactionManager;
    }

    public MoneyTransactionService getMoneyTransactionService() {
        return moneyTransactionService;
    }

    public MoneyAuditLogger getMoneyAuditLogger() {
        return moneyAuditLogger;
    }
}
