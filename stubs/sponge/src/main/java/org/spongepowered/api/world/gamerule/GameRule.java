// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world.gamerule;

public interface GameRule<V> {

    String name();
    V defaultValue();

    record Named<V>(String name, V defaultValue) implements GameRule<V> {}
}
