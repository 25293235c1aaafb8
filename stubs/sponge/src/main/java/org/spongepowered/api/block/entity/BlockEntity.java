// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block.entity;

import org.spongepowered.api.world.Locatable;

public interface BlockEntity extends Locatable {}
