// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.registry;

import java.util.function.Supplier;

/** A registry entry looked up when {@link #get()} is called. */
public interface DefaultedRegistryReference<T> extends Supplier<T> {}
