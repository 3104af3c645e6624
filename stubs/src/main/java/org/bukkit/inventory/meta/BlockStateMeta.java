// Stand-in for the Bukkit API's org.bukkit.inventory.meta.BlockStateMeta: the meta of an item that
// carries a block state, such as a shulker box with its inventory.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.block.BlockState;

public class BlockStateMeta extends ItemMeta {

    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = state;
    }

    /**
     * A copy; changes show only once set back with setBlockState.
     */
    public BlockState getBlockState() {
        return state.copy();
    }

    public void setBlockState(BlockState blockState) {
        this.state = blockState.copy();
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && state.equals(((BlockStateMeta) other).state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), state);
    }
}
