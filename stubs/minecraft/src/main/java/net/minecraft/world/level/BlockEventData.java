// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** A block action queued for the end of the tick (a piston moving, a note block playing...). */
public record BlockEventData(BlockPos pos, Block block, int paramA, int paramB) { }
