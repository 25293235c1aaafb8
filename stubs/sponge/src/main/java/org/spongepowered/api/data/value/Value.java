// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.data.value;

public interface Value<E> {

    E get();

    interface Mutable<E> extends Value<E> {}
}
