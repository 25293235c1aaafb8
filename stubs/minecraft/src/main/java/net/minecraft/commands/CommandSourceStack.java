// Stand-in for Minecraft (not the real game).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Who runs a command: a permission level and where replies go. */
public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<String> replies;

    public CommandSourceStack(int permissionLevel, Consumer<String> replies) {
        this.permissionLevel = permissionLevel;
        this.replies = replies;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { replies.accept(message.get().getString()); }
    public void sendFailure(Component message) { replies.accept(message.getString()); }
}
