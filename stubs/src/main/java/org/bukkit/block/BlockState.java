// Stand-in for the Bukkit API's org.bukkit.block.BlockState: the state of a block, copied by value.
package org.bukkit.block;

public interface BlockState {

    BlockState copy();
}
