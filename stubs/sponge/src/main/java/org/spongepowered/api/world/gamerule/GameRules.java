// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world.gamerule;

import org.spongepowered.api.registry.DefaultedRegistryReference;

public final class GameRules {

    public static final DefaultedRegistryReference<GameRule<Boolean>> MOB_GRIEFING = rule("mobGriefing", true);
    public static final DefaultedRegistryReference<GameRule<Integer>> RANDOM_TICK_SPEED = rule("randomTickSpeed", 3);

    private GameRules() {}

    private static <V> DefaultedRegistryReference<GameRule<V>> rule(String name, V defaultValue) {
        GameRule<V> rule = new GameRule.Named<>(name, defaultValue);
        return () -> rule;
    }
}
