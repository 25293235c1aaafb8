// Stand-in for Minecraft under Yarn names, used by the Fabric command replies (not the real game).
package net.minecraft.server.command;

import net.minecraft.text.Text;

import java.util.function.Supplier;

/** The source a command runs as: a permission level, and replies go to its output. */
public class ServerCommandSource {
    private final CommandOutput output;
    private final int permissionLevel;

    public ServerCommandSource(CommandOutput output, int permissionLevel) {
        this.output = output;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissionLevel(int level) { return permissionLevel >= level; }

    public void sendFeedback(Supplier<Text> feedbackSupplier, boolean broadcastToOps) {
        output.sendMessage(feedbackSupplier.get());
    }
}
