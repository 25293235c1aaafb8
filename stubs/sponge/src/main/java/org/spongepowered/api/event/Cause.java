// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event;

/** The object that brought an event about. */
public final class Cause {

    private final Object cause;

    private Cause(Object cause) { this.cause = cause; }

    public static Cause of(Object cause) { return new Cause(cause); }

    /** Whether the object of this cause is an instance of the class. */
    public boolean containsType(Class<?> target) { return target.isInstance(cause); }
}
