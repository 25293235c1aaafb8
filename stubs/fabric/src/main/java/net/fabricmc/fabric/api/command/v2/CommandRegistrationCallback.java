// Stand-in for Fabric API (not the real product).
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.command.ServerCommandSource;

/** Fired when the server builds its command tree, so mods can add their commands. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> dispatcher -> {
        for (CommandRegistrationCallback l : listeners) l.register(dispatcher);
    });

    void register(CommandDispatcher<ServerCommandSource> dispatcher);
}
