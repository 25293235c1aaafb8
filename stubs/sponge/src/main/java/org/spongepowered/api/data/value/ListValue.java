// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.data.value;

import java.util.List;

public interface ListValue<E> extends Value<List<E>> {

    default boolean isEmpty() { return get().isEmpty(); }

    interface Mutable<E> extends ListValue<E>, Value.Mutable<List<E>> {}
}
