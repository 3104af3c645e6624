/*
 * Checks how the plugin starts and stops inside ConsoleHost. The tests cover the enable messages
 * with Vault and PlaceholderAPI present and the withdrawal limits file being written on stop. They
 * also cover the plugin disabling itself when Vault is absent or serves no economy.
 */
package com.lanlaria.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.junit.jupiter.api.Test;

import standin.ConsoleHost;

class LifecycleTest extends PluginTestBase {

    @Test
    void enablesWithVaultAndSavesLimitsOnStop() throws Exception {
        assertTrue(console().contains("PlaceholderAPI conectado correctamente.\nKelfuCash 1.1.0 se ha activado correctamente."));

        Path limits = dir.resolve("plugins/KelfuCash/withdrawal-limits.yml");
        // The file is deleted first, so its return proves that stop writes it again.
        Files.delete(limits);
        assertEquals(List.of("KelfuCash se ha desactivado."), run("stop"));
        assertTrue(Files.exists(limits));
    }

    @Test
    void disablesItselfWithoutVault() {
        // console() still holds the first boot's output, so only the end of the buffer is checked.
        boot(null, "PlaceholderAPI");

        assertTrue(console().endsWith(
                "No se ha podido conectar con Vault y una economía compatible.\nKelfuCash se ha desactivado.\n"));
        assertFalse(plugin().isEnabled());
    }

    @Test
    void disablesItselfWhenVaultServesNoEconomy() throws Exception {
        // The host is built directly because boot registers only a non-null economy; here Vault
        // serves a null provider, so setupEconomy fails.
        host = new ConsoleHost(dir.toFile(), System.out, "Vault");
        host.getServer().getServicesManager().register(Economy.class, null);
        host.load(getClass().getClassLoader());

        assertFalse(plugin().isEnabled());
    }
}
