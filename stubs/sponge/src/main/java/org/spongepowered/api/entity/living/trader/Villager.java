// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity.living.trader;

import org.spongepowered.api.entity.living.Agent;

public interface Villager extends Agent {}
