/*
 * Appends one pipe-separated line per money action to money-audit.log in the plugin's data folder.
 * Each line holds a timestamp, the action label, actor and target names and UUIDs, the amount, the
 * actor's block position and free-form details. A null actor is written as CONSOLE with dashes for
 * its UUID and position. Write errors are reported to the server log rather than thrown.
 */
package com.lanlaria.money.audit;

import com.lanlaria.money.MoneyPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class MoneyAuditLogger {

    private final MoneyPlugin plugin;
    private final File file;

    public MoneyAuditLogger(MoneyPlugin plugin) {
        this.plugin = plugin;

        File dir = plugin.getDataFolder();
        // Creates the data folder if it is missing so the first append has a parent directory; the
        // result of mkdirs is not checked.
        if (!dir.exists()) dir.mkdirs();

        this.file = new File(dir, "money-audit.log");
    }

    /**
     * Synchronized so concurrent calls on this logger write whole lines one after another instead
     * of interleaving. A null target becomes "-" for both name and UUID.
     */
    public synchronized void log(String action, Player actor, Player target, long amount, String details) {
        String actorName = actor == null ? "CONSOLE" : actor.getName();
        String actorUuid = actor == null ? "-" : actor.getUniqueId().toString();
        String targetName = target == null ? "-" : target.getName();
        String targetUuid = target == null ? "-" : target.getUniqueId().toString();

        Location loc = actor == null ? null : actor.getLocation();

        // Uses the actor's block coordinates, e.g. "world=world x=10 y=64 z=-3"; with no actor or
        // no world, the dash placeholders keep every line's fields the same.
        String position = loc != null && loc.getWorld() != null
                ? "world=" + loc.getWorld().getName() + " x=" + loc.getBlockX() + " y=" + loc.getBlockY()
                + " z=" + loc.getBlockZ()
                : "world=- x=- y=- z=-";

        // Instant.toString gives an ISO-8601 UTC timestamp; null details become an empty string so
        // the field is never "null".
        String line = Instant.now()
                + " | action=" + action
                + " | actor=" + actorName
                + " | actor-uuid=" + actorUuid
                + " | target=" + targetName
                + " | target-uuid=" + targetUuid
                + " | amount=" + amount
                + " | " + position
                + " | details=" + Objects.toString(details, "")
                + System.lineSeparator();

        try {
            // CREATE plus APPEND opens the file for each call, creating it on first use and adding
            // to the end afterwards.
            Files.writeString(
                    file.toPath(),
                    line,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.APPEND
            );
        } catch (IOException ex) {
            // A failed write is only warned about; the caller carries on and that entry is lost.
            plugin.getLogger().warning("No se pudo escribir money-audit.log: " + ex.getMessage());
        }
    }

    public File getFile() {
        return file;
    }
}
