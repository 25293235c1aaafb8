// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity.hanging;

import org.spongepowered.api.entity.Entity;

public interface ItemFrame extends Entity {}
