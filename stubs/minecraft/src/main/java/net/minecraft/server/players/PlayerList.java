// Stand-in for Minecraft (not the real game).
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) out.addAll(level.players());
        return out;
    }

    /** Shown to the console and to every player. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        // The overlay flag is ignored, so players always get a chat line, where the game would
        // show an overlay message above the hotbar.
        server.sendSystemMessage(message);
        for (ServerPlayer player : getPlayers()) player.sendSystemMessage(message);
    }
}
