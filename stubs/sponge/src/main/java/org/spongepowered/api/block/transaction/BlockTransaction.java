// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block.transaction;

import org.spongepowered.api.block.BlockSnapshot;

/** One block change: what was there and what replaces it, unless a listener marks it invalid. */
public final class BlockTransaction {

    private final BlockSnapshot original;
    private final BlockSnapshot defaultReplacement;
    private final Operation operation;
    private boolean valid = true;

    public BlockTransaction(BlockSnapshot original, BlockSnapshot defaultReplacement, Operation operation) {
        this.original = original;
        this.defaultReplacement = defaultReplacement;
        this.operation = operation;
    }

    public BlockSnapshot original() { return original; }
    public BlockSnapshot defaultReplacement() { return defaultReplacement; }
    /** What kind of change this is: growth, placement, breaking... */
    public Operation operation() { return operation; }
    public boolean isValid() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }
}
