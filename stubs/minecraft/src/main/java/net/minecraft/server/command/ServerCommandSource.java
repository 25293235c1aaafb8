// Stand-in for Minecraft under Yarn names, used by the Fabric command replies (not the real game).
package net.minecraft.server.command;

import net.minecraft.text.Text;

import java.util.function.Supplier;

/** The source a command runs as; replies go to its output. */
public class ServerCommandSource {
    private final CommandOutput output;

    public ServerCommandSource(CommandOutput output) { this.output = output; }

    public void sendFeedback(Supplier<Text> feedbackSupplier, boolean broadcastToOps) {
        output.sendMessage(feedbackSupplier.get());
    }
}
