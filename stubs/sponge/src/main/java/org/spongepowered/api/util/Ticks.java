// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.util;

public interface Ticks {

    long ticks();

    static Ticks of(long ticks) { return new Of(ticks); }

    record Of(long ticks) implements Ticks {}
}
