package dev.belrirex.performancex.modules.itemdespawn;

import dev.belrirex.performancex.core.nms.NmsAdapter;

import org.bukkit.entity.Item;

/**
 * Per-item expiry stored on the entity through the {@link NmsAdapter}.
 *
 * <p>Sentinel: {@code duration == 0} means {@code infinite}, used when configured seconds ≤ 0.
 */
public final class ItemTimerStore {

    public static final String KEY_SPAWN = "spawn";
    public static final String KEY_DURATION = "duration";

    private final NmsAdapter nms;

    public ItemTimerStore(NmsAdapter nms) { this.nms = nms; }

    public void start(Item item, long durationSeconds) {
        nms.setLong(item, KEY_SPAWN, System.currentTimeMillis());
        // A duration of zero or less is stored as 0, which endsAt reads as never expiring.
        nms.setInt(item, KEY_DURATION, durationSeconds <= 0 ? 0 : (int) durationSeconds);
    }

    public void reset(Item item) {
        nms.setLong(item, KEY_SPAWN, System.currentTimeMillis());
    }

    public boolean isTracked(Item item) {
        // A positive spawn time is the only tracked marker. reset rewrites it but keeps the stored
        // duration.
        return nms.getLong(item, KEY_SPAWN) > 0;
    }

    /**
     * Returns the epoch millis at which this item expires, {@code -1} if untracked, or
     * {@link Long#MAX_VALUE} if it never expires.
     */
    public long endsAt(Item item) {
        long spawn = nms.getLong(item, KEY_SPAWN);
        if (spawn <= 0) return -1L;
        int dur = nms.getInt(item, KEY_DURATION);
        if (dur <= 0) return Long.MAX_VALUE;
        // The multiplication is done in long. For example, spawn 10_000 with dur 60 gives 70_000.
        return spawn + dur * 1000L;
    }

    public long remainingMillis(Item item) {
        long ends = endsAt(item);
        if (ends < 0) return -1L;
        // Expired items report 0 rather than a negative value. Untracked items report -1.
        return Math.max(0, ends - System.currentTimeMillis());
    }

    public void clear(Item item) { nms.clearKeys(item); }
}
