// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world.server.storage;

import java.util.Map;

import org.spongepowered.api.world.gamerule.GameRule;

public interface ServerWorldProperties {
    <V> V gameRule(GameRule<V> gameRule);
    <V> void setGameRule(GameRule<V> gameRule, V value);
    Map<GameRule<?>, ?> gameRules();
}
