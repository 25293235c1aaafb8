// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.world.server;

import java.io.IOException;
import java.util.Collection;

import org.spongepowered.api.ResourceKeyed;
import org.spongepowered.api.block.entity.BlockEntity;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.world.server.storage.ServerWorldProperties;

public interface ServerWorld extends ResourceKeyed {
    Collection<? extends Entity> entities();
    Collection<? extends BlockEntity> blockEntities();
    ServerWorldProperties properties();
    boolean save() throws IOException;
}
