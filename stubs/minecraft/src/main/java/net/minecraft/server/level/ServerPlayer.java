// Stand-in for Minecraft (not the real game).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.function.Consumer;

/** A connected player; what the server sends to it goes to its message sink. */
public class ServerPlayer extends Player {

    private final String name;
    private final Consumer<String> messages;

    public ServerPlayer(EntityType<?> type, Level level, String name, Consumer<String> messages) {
        super(type, level);
        this.name = name;
        this.messages = messages;
    }

    public void sendSystemMessage(Component message) { messages.accept(message.getString()); }
}
