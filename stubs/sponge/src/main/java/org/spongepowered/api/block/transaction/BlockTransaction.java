// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block.transaction;

import org.spongepowered.api.block.BlockSnapshot;

/** One block change: what was there and what replaces it, unless a listener marks it invalid. */
public final class BlockTransaction {

    private final BlockSnapshot original;
    private final BlockSnapshot defaultReplacement;
    private boolean valid = true;

    public BlockTransaction(BlockSnapshot original, BlockSnapshot defaultReplacement) {
        this.original = original;
        this.defaultReplacement = defaultReplacement;
    }

    public BlockSnapshot original() { return original; }
    public BlockSnapshot defaultReplacement() { return defaultReplacement; }
    public boolean isValid() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }
}
