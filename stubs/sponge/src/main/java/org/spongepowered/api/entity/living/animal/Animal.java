// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity.living.animal;

import org.spongepowered.api.entity.living.Agent;

public interface Animal extends Agent {}
