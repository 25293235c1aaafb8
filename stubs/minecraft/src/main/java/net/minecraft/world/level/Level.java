// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A world: blocks by position, block entities and entities. */
public abstract class Level implements LevelAccessor {

    public static final BlockState AIR = new Block("air").defaultBlockState();

    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final List<BlockEntity> blockEntityList = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Fixed at false here, whereas the game's levels on the client side answer true.
     */
    public boolean isClientSide() { return false; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }

    public FluidState getFluidState(BlockPos pos) {
        return new FluidState(getBlockState(pos).getBlock() instanceof LiquidBlock liquid ? liquid.fluid() : null);
    }

    /**
     * Unlike the game's setBlock, this takes no update flags and returns nothing, and any new
     * state drops the block entity at pos.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state == AIR) blocks.remove(pos); else blocks.put(pos, state);
        blockEntityList.removeIf(be -> be.getBlockPos().equals(pos));
    }

    public Map<BlockPos, BlockState> blocks() { return blocks; }
    public List<BlockEntity> blockEntities() { return blockEntityList; }

    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) { entities.remove(entity); }
}
