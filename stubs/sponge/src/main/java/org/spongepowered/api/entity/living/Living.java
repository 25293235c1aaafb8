// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity.living;

import org.spongepowered.api.entity.Entity;

public interface Living extends Entity {}
