// Stand-in for the Bukkit/Paper server internals (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.entity;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

/**
 * The server-side player behind CraftPlayer.getHandle(): its packet listener ({@code connection}) holds the
 * network connection ({@code connection}) whose Netty {@code channel} ends in the server's "packet_handler".
 * No network: packets are written into the channel by the host action "packets".
 */
public final class PlayerHandle {
    public final PacketListener connection = new PacketListener();

    /** The player's packet listener. */
    public static final class PacketListener {
        public final NetworkConnection connection = new NetworkConnection();
    }

    /** The player's network connection. */
    public static final class NetworkConnection {
        public final EmbeddedChannel channel = new EmbeddedChannel();
        private int handled;

        NetworkConnection() {
            channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
                @Override public void channelRead(ChannelHandlerContext ctx, Object msg) { handled++; }
            });
        }
    }

    /** One serverbound packet (no contents). */
    public static final class ServerboundPacket {}

    /** Passes {@code count} packets through the player's channel; returns how many reached the server's handler. */
    public int receive(int count) {
        int before = connection.connection.handled;
        for (int i = 0; i < count; i++) connection.connection.channel.writeInbound(new ServerboundPacket());
        return connection.connection.handled - before;
    }
}
