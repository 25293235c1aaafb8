/*
 * Stores a mob's despawn timer on the entity itself through the NMS adapter. The record holds a
 * start time in epoch milliseconds and a duration in seconds. `start` writes both values, `reset`
 * moves only the start time, and the read methods derive the deadline and the time left from them.
 * A start time of 0 or less means no timer is stored.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import dev.belrirex.performancex.core.nms.NmsAdapter;

import org.bukkit.entity.Entity;

/**
 * Per-entity persistence for despawn timers.
 * <p>
 * <ul>
 *   <li>{@code mob_spawn} - epoch ms when the timer started</li>
 *   <li>{@code mob_duration} - total seconds the timer runs</li>
 * </ul>
 */
public final class MobTimerStore {

    public static final String KEY_SPAWN    = "mob_spawn";
    public static final String KEY_DURATION = "mob_duration";

    private final NmsAdapter nms;

    public MobTimerStore(NmsAdapter nms) {
        this.nms = nms;
    }

    public void start(Entity e, long durationSeconds) {
        nms.setLong (e, KEY_SPAWN,    System.currentTimeMillis());
        // The duration is clamped to at least 1 second before the cast to int.
        nms.setInt  (e, KEY_DURATION, (int) Math.max(1L, durationSeconds));
    }

    public void reset(Entity e) {
        nms.setLong(e, KEY_SPAWN, System.currentTimeMillis());
    }

    public boolean isTracked(Entity e) {
        // A start time of 0 or less counts as untracked, even if a duration was written.
        return nms.getLong(e, KEY_SPAWN) > 0L;
    }

    public long endsAt(Entity e) {
        long spawn = nms.getLong(e, KEY_SPAWN);
        int  dur   = nms.getInt (e, KEY_DURATION);
        if (spawn <= 0L || dur <= 0) return -1L;
        // For example, a start of 1,000,000 ms with a duration of 600 s gives 1,600,000 ms. The
        // cast to long keeps the multiplication from overflowing int.
        return spawn + (long) dur * 1000L;
    }

    public long remainingMillis(Entity e) {
        long ends = endsAt(e);
        if (ends < 0L) return -1L;
        // Returns -1 when there is no timer, and 0 once the deadline has passed.
        return Math.max(0L, ends - System.currentTimeMillis());
    }

    public void clear(Entity e) {
        nms.clearKeys(e);
    }
}
