// Stand-in for Minecraft (not the real game).
package net.minecraft.world.ticks;

import java.util.Comparator;
import java.util.TreeSet;

/** A world's queue of scheduled block or fluid updates, earliest first. */
public class LevelTicks<T> {
    private final TreeSet<ScheduledTick<T>> queue = new TreeSet<>(
            Comparator.<ScheduledTick<T>>comparingLong(ScheduledTick::triggerTick).thenComparingLong(ScheduledTick::subTickOrder));
    private long nextOrder;

    public void schedule(T type, net.minecraft.core.BlockPos pos, long triggerTick) {
        queue.add(new ScheduledTick<>(type, pos, triggerTick, nextOrder++));
    }

    public int count() { return queue.size(); }

    /** Runs (takes off the queue) every update due by the given game tick. */
    public void tick(long gameTime) {
        while (!queue.isEmpty() && queue.first().triggerTick() <= gameTime) queue.pollFirst();
    }
}
