// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event.block;

import java.util.List;

import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.event.Cancellable;
import org.spongepowered.api.event.Event;

public interface ChangeBlockEvent extends Event {

    /** Every block change of one cause; a transaction set invalid is not applied. */
    interface All extends ChangeBlockEvent, Cancellable {
        List<BlockTransaction> transactions();
    }
}
