// Stand-in for the Bukkit API's org.bukkit.event.block.Action: the clicks an interaction can be.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_AIR, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
