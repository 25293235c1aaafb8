// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.data;

import org.spongepowered.api.ResourceKeyed;
import org.spongepowered.api.data.value.Value;

public interface Key<V extends Value<?>> extends ResourceKeyed {}
