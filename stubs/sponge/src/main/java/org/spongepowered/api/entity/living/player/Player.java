// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity.living.player;

import org.spongepowered.api.entity.living.Living;

public interface Player extends Living {
    String name();
}
