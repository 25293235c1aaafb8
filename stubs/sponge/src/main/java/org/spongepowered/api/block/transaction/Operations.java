// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block.transaction;

import org.spongepowered.api.registry.DefaultedRegistryReference;

public final class Operations {

    private Operations() {}

    private static final Operation GROW_OPERATION = new Operation() {
        @Override public String toString() { return "grow"; }
    };

    /** A plant or crop growing. */
    public static final DefaultedRegistryReference<Operation> GROW = () -> GROW_OPERATION;
}
