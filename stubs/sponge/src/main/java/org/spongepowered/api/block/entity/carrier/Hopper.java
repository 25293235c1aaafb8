// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block.entity.carrier;

import org.spongepowered.api.block.entity.BlockEntity;

public interface Hopper extends BlockEntity {}
