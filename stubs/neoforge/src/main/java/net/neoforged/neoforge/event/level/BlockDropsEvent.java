// Stand-in for NeoForge (not the real loader).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;

import java.util.List;

/** Fired when a broken block is about to drop its items. */
public class BlockDropsEvent extends Event {
    private final ServerLevel level;
    private final BlockPos pos;
    private final List<ItemEntity> drops;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, List<ItemEntity> drops) {
        this.level = level;
        this.pos = pos;
        this.drops = drops;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public List<ItemEntity> getDrops() { return drops; }
}
