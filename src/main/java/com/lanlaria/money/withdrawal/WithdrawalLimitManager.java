/*
 * Keeps per-player totals and counts of withdrawals for the current in-game day and stores them in
 * a YAML file in the plugin's data folder. Every public method locks on the instance. The read,
 * check and record methods first call ensureCurrentDay, which wipes all entries once the day of
 * the configured world changes. canWithdraw only checks the limits, so a caller has to call
 * recordWithdrawal afterwards for the withdrawal to count.
 */
package com.lanlaria.money.withdrawal;

import com.lanlaria.money.MoneyPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class WithdrawalLimitManager {

    private final MoneyPlugin plugin;
    private final Map<UUID, Integer> withdrawals = new HashMap<>();
    private final Map<UUID, Integer> withdrawalCounts = new HashMap<>();

    private File file;
    private FileConfiguration config;
    /**
     * -1 means no day is known yet. It is read back from the file so that a restart within the
     * same day keeps the players' totals.
     */
    private long currentDay = -1L;

    public WithdrawalLimitManager(MoneyPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public synchronized void load() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        file = new File(plugin.getDataFolder(), "withdrawal-limits.yml");

        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    plugin.getLogger().warning("No se pudo crear withdrawal-limits.yml.");
                }
            } catch (IOException e) {
                plugin.getLogger().severe("No se pudo crear withdrawal-limits.yml.");
                e.printStackTrace();
            }
        }

        config = YamlConfiguration.loadConfiguration(file);
        currentDay = config.getLong("day", -1L);

        loadData();
    }

    /**
     * Keys that are not valid UUIDs are skipped with a warning, and negative stored values are
     * raised to 0.
     */
    private void loadData() {
        withdrawals.clear();
        withdrawalCounts.clear();

        ConfigurationSection section = config.getConfigurationSection("players");

        if (section == null) {
            return;
        }

        Set<String> playerKeys = section.getKeys(false);

        for (String key : playerKeys) {
            try {
                UUID uuid = UUID.fromString(key);

                int withdrawn = config.getInt("players." + key + ".withdrawn", 0);
                int count = config.getInt("players." + key + ".count", 0);

                withdrawals.put(uuid, Math.max(0, withdrawn));
                withdrawalCounts.put(uuid, Math.max(0, count));
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("UUID inválido en withdrawal-limits.yml: " + key);
            }
        }
    }

    /**
     * When no world is available, nothing changes. The first known day is only recorded, not
     * treated as a change. Any later change clears both maps and the players section before
     * saving.
     */
    private synchronized void ensureCurrentDay() {
        long day = getMinecraftDay();

        if (day < 0L) {
            return;
        }

        if (currentDay < 0L) {
            currentDay = day;
            config.set("day", currentDay);
            save();
            return;
        }

        if (day != currentDay) {
            withdrawals.clear();
            withdrawalCounts.clear();
            currentDay = day;

            config.set("players", null);
            config.set("day", currentDay);
            save();
        }
    }

    /**
     * A missing or unknown world name falls back to the first loaded world. The result is -1 only
     * when no world is loaded at all.
     */
    private long getMinecraftDay() {
        String worldName = plugin.getConfig().getString("withdrawal-limit.reset-world", "world");

        World world = worldName == null ? null : Bukkit.getWorld(worldName);

        if (world == null && !Bukkit.getWorlds().isEmpty()) {
            world = Bukkit.getWorlds().get(0);
        }

        if (world == null) {
            return -1L;
        }

        // A Minecraft day lasts 24000 ticks
        return Math.floorDiv(world.getFullTime(), 24000L);
    }

    /**
     * The day check runs before the null check, so even a null lookup can trigger a daily reset.
     */
    public synchronized int getWithdrawn(UUID uuid) {
        ensureCurrentDay();

        if (uuid == null) {
            return 0;
        }

        return withdrawals.getOrDefault(uuid, 0);
    }

    public synchronized int getWithdrawalCount(UUID uuid) {
        ensureCurrentDay();

        if (uuid == null) {
            return 0;
        }

        return withdrawalCounts.getOrDefault(uuid, 0);
    }

    /**
     * Raises the amount only; the withdrawal count stays the same, unlike recordWithdrawal.
     */
    public synchronized void addWithdrawn(UUID uuid, int amount) {
        if (uuid == null || amount <= 0) {
            return;
        }

        ensureCurrentDay();

        int current = getWithdrawnWithoutReset(uuid);
        withdrawals.put(uuid, safeAdd(current, amount));

        savePlayer(uuid);
    }

    /**
     * A disabled limit allows everything, and a limit of 0 or less turns off that particular
     * check. The sum is taken as a long so a large amount cannot wrap. With the defaults, 95000
     * already withdrawn plus 5000 is allowed (100000), but plus 5001 is refused.
     */
    public synchronized boolean canWithdraw(UUID uuid, int amount) {
        if (uuid == null || amount <= 0) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("withdrawal-limit.enabled", true)) {
            return true;
        }

        ensureCurrentDay();

        int maxPerDay = plugin.getConfig().getInt("withdrawal-limit.max-amount-per-day", 100_000);
        int maxCount = plugin.getConfig().getInt("withdrawal-limit.max-withdrawals-per-day", 6);

        // The count limit applies regardless of the amount: once 6 withdrawals are recorded, even
        // an amount of 1 is refused.
        if (maxCount > 0 && getWithdrawalCountWithoutReset(uuid) >= maxCount) {
            return false;
        }

        if (maxPerDay <= 0) {
            return true;
        }

        long currentWithdrawn = getWithdrawnWithoutReset(uuid);

        return currentWithdrawn + amount <= maxPerDay;
    }

    /**
     * Adds the amount and one to the count, then writes this player's entry to disk.
     */
    public synchronized void recordWithdrawal(UUID uuid, int amount) {
        if (uuid == null || amount <= 0) {
            return;
        }

        ensureCurrentDay();

        withdrawals.put(uuid, safeAdd(getWithdrawnWithoutReset(uuid), amount));
        withdrawalCounts.put(uuid, safeAdd(getWithdrawalCountWithoutReset(uuid), 1));

        savePlayer(uuid);
    }

    /**
     * Unlike the other methods, the two reset methods skip the day check and clear the stored
     * entries directly.
     */
    public synchronized void reset(UUID uuid) {
        if (uuid == null) {
            return;
        }

        withdrawals.remove(uuid);
        withdrawalCounts.remove(uuid);

        config.set("players." + uuid, null);
        save();
    }

    public synchronized void resetAll() {
        withdrawals.clear();
        withdrawalCounts.clear();

        config.set("players", null);
        save();
    }

    private int getWithdrawnWithoutReset(UUID uuid) {
        return withdrawals.getOrDefault(uuid, 0);
    }

    private int getWithdrawalCountWithoutReset(UUID uuid) {
        return withdrawalCounts.getOrDefault(uuid, 0);
    }

    /**
     * Clamps at Integer.MAX_VALUE; for example, 2147483000 + 1000 gives 2147483647. There is no
     * lower clamp because every caller only adds positive amounts.
     */
    private int safeAdd(int first, int second) {
        long total = (long) first + second;

        if (total >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        return (int) total;
    }

    /**
     * Also writes the day, so the file never holds totals without the day they belong to. The
     * whole file is saved on each call.
     */
    private void savePlayer(UUID uuid) {
        config.set("players." + uuid + ".withdrawn", getWithdrawnWithoutReset(uuid));
        config.set("players." + uuid + ".count", getWithdrawalCountWithoutReset(uuid));
        config.set("day", currentDay);
        save();
    }

    /**
     * Does nothing until load has set the file and config. Write errors are logged and not
     * rethrown.
     */
    public synchronized void save() {
        if (config == null || file == null) {
            return;
        }

        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("No se pudo guardar withdrawal-limits.yml.");
            e.printStackTrace();
        }
    }
}
