// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event;

import java.util.List;

/** The objects that brought an event about. */
public final class Cause {

    private final List<Object> causes;

    private Cause(List<Object> causes) { this.causes = causes; }

    public static Cause of(Object cause) { return new Cause(List.of(cause)); }

    /** Whether any object of this cause is an instance of the class. */
    public boolean containsType(Class<?> target) {
        for (Object cause : causes) if (target.isInstance(cause)) return true;
        return false;
    }
}
