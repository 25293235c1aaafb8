// Stand-in for Minecraft (not the real game).
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

/** A block or fluid update due at a given game tick. */
public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, long subTickOrder) { }
