// Stand-in for Minecraft under Yarn names, used by the Fabric command replies (not the real game).
package net.minecraft.server.command;

import net.minecraft.text.Text;

/** Whoever runs a command and receives its replies: the console or a player. */
public interface CommandOutput {
    void sendMessage(Text message);
}
