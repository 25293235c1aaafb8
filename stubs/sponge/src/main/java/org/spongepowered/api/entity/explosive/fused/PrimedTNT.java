// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity.explosive.fused;

import org.spongepowered.api.entity.Entity;

public interface PrimedTNT extends Entity {}
