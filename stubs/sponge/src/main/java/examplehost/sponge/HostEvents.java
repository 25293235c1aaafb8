// Stand-in for Sponge event objects (Sponge host): what the host posts for its lifecycle and for host actions.
package examplehost.sponge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.spongepowered.api.Server;
import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.event.Cause;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.event.entity.SpawnEntityEvent;
import org.spongepowered.api.event.item.inventory.DropItemEvent;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.event.lifecycle.StartedEngineEvent;
import org.spongepowered.api.event.lifecycle.StoppingEngineEvent;
import org.spongepowered.plugin.PluginContainer;

final class HostEvents {

    private HostEvents() {}

    record RegisterCommands(HostCommands commands) implements RegisterCommandEvent<Command.Parameterized> {
        @Override
        public void register(PluginContainer container, Command.Parameterized command, String alias, String... aliases) {
            commands.register(container, command, alias, aliases);
        }
    }

    record Started(Server engine) implements StartedEngineEvent<Server> {}

    record Stopping(Server engine) implements StoppingEngineEvent<Server> {}

    static class Spawn implements SpawnEntityEvent {
        private final List<Entity> entities;
        private boolean cancelled;

        Spawn(List<? extends Entity> entities) { this.entities = new ArrayList<>(entities); }

        @Override public List<Entity> entities() { return Collections.unmodifiableList(entities); }

        @Override
        public List<Entity> filterEntities(Predicate<Entity> predicate) {
            List<Entity> dropped = new ArrayList<>();
            entities.removeIf(entity -> !predicate.test(entity) && dropped.add(entity));
            return dropped;
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    }

    static final class Destruct extends Spawn implements DropItemEvent.Destruct {
        private final Cause cause;

        Destruct(Cause cause, List<? extends Entity> entities) {
            super(entities);
            this.cause = cause;
        }

        @Override public Cause cause() { return cause; }
    }

    static final class ChangeBlocks implements ChangeBlockEvent.All {
        private final List<BlockTransaction> transactions;
        private boolean cancelled;

        ChangeBlocks(List<BlockTransaction> transactions) { this.transactions = List.copyOf(transactions); }

        @Override public List<BlockTransaction> transactions() { return transactions; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    }
}
