// Stand-in for the Bukkit API's org.bukkit.World: a named world with a clock in ticks.
package org.bukkit;

public class World {

    private final String name;
    private long fullTime;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        this.fullTime = time;
    }
}
