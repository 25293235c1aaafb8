package dev.belrirex.performancex.core.perf;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lock-free striped counter keyed by {@code long} (packed chunk coordinates).
 *
 * <p>Each slot stores a single 32-bit integer whose top byte is an epoch marker
 * and whose lower 24 bits are the hit count.  On every {@link #reset()} call
 * the global epoch is incremented; slots whose epoch differs from the current
 * epoch are considered stale and treated as zero on the next increment or read.
 * This avoids a batch zeroing pass on reset.</p>
 *
 * <p>Concurrency contract: {@link #incrementAndGet(long)} uses
 * {@link java.util.concurrent.atomic.AtomicInteger#compareAndSet(int, int)} to
 * atomically update a slot.  {@link #reset()} is a single increment of a volatile
 * field.  Readers that race with a concurrent reset may see a slightly stale count,
 * but the stored epoch always wins &mdash; a slot written before the epoch bump
 * will be treated as stale on the next read.</p>
 */
public final class StripedTickCounter {

    private final AtomicInteger[] slots;
    private final int mask;
    private volatile int epoch;

    private static final int EPOCH_SHIFT = 24;
    private static final int COUNT_MASK  = (1 << EPOCH_SHIFT) - 1;

    /**
     * Constructs a striped counter with the given capacity.  The capacity is
     * rounded up to the next power of 2 (minimum 16) to allow fast modulo via bitmask.
     *
     * @param capacityPowerOf2 desired number of slots (rounded up to power of 2)
     */
    public StripedTickCounter(int capacityPowerOf2) {
        // Requests below 16 are raised to 16. Rounding up gives 100 → 128, while 4096 stays 4096.
        int cap = capacityPowerOf2;
        if (cap < 16) cap = 16;
        // Round up to next power of 2
        cap = Integer.highestOneBit(cap - 1) << 1;
        // Requests above 2^30 overflow the shift into a negative value, and this check then falls
        // back to 16 slots.
        if (cap < 16) cap = 16;

        this.slots = new AtomicInteger[cap];
        for (int i = 0; i < cap; i++) {
            this.slots[i] = new AtomicInteger(0);
        }
        // Masking equals modulo only because cap is a power of two.
        this.mask  = cap - 1;
        this.epoch = 0;
    }

    /**
     * Creates a {@code StripedTickCounter} with a default capacity of 4 096 slots.
     */
    public StripedTickCounter() {
        this(4096);
    }

    /**
     * Atomically increments the count for {@code chunkKey} and returns the new count.
     *
     * <p>If the slot&rsquo;s stored epoch is stale (i.e. a {@link #reset()} has been
     * called since the slot was last written), the count is reset to 1.</p>
     *
     * @param chunkKey packed long identifying a chunk
     * @return approximate tick count for this chunk in the current epoch
     */
    public int incrementAndGet(long chunkKey) {
        // Keys that fold to the same slot share one count, so the value is approximate.
        final int idx = index(chunkKey);
        final int currentEpoch = epoch;
        final AtomicInteger slot = slots[idx];
        for (;;) {
            final int raw       = slot.get();
            // Only the low 8 bits of the epoch are stored. A slot last written exactly 256 resets
            // ago looks current again.
            final int slotEpoch = (raw >>> EPOCH_SHIFT) & 0xFF;
            int newCount;
            int newRaw;
            // Comparing only the low byte keeps the check correct after the int epoch itself
            // overflows.
            if (slotEpoch != (currentEpoch & 0xFF)) {
                // Stale slot: treat as zero, start at 1
                newCount = 1;
                newRaw   = ((currentEpoch & 0xFF) << EPOCH_SHIFT) | newCount;
            } else {
                // The count saturates at 16,777,215 instead of carrying into the epoch byte.
                newCount = Math.min((raw & COUNT_MASK) + 1, COUNT_MASK);
                newRaw   = ((currentEpoch & 0xFF) << EPOCH_SHIFT) | newCount;
            }
            // The CAS compares against the full raw value, so a concurrent increment or an epoch
            // change forces a retry.
            if (slot.compareAndSet(raw, newRaw)) {
                return newCount;
            }
            // CAS failed, retry
        }
    }

    /**
     * Returns the current tick count for the given {@code chunkKey} without
     * incrementing.  Returns {@code 0} if the slot is stale.
     *
     * @param chunkKey packed long identifying a chunk
     * @return current count, or 0 if the slot belongs to a previous epoch
     */
    public int get(long chunkKey) {
        final int idx      = index(chunkKey);
        final int raw      = slots[idx].get();
        final int slotEpoch = (raw >>> EPOCH_SHIFT) & 0xFF;
        // The epoch is read once per call, so a reset landing mid-call can make this return the
        // count from just before the reset.
        if (slotEpoch != (epoch & 0xFF)) {
            return 0;
        }
        return raw & COUNT_MASK;
    }

    /**
     * Resets all counts by advancing the global epoch.
     *
     * <p>This is an O(1) operation &mdash; no slots are zeroed individually.
     * Stale slots are treated as zero on their next increment or read.</p>
     */
    public void reset() {
        epoch++;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    /**
     * Maps a packed chunk key to a slot index.
     *
     * @param chunkKey packed chunk coordinates
     * @return slot index in [0, mask]
     */
    private int index(long chunkKey) {
        // Multiply by the 64-bit golden ratio and keep the high half, so both packed coordinates
        // reach the masked bits: with 4096 slots, chunks (1,0) and (0,1) land in slots 2489 and 3093.
        int h = (int) ((chunkKey * 0x9E3779B97F4A7C15L) >>> 32);
        h = h & mask;
        return h;
    }
}
