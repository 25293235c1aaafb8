/*
 * Tracks when the last chat message was seen and uses that time to decide whether a player's
 * entity counts as active. onEnable reads the throttle settings, requires a loaded VentureChat
 * plugin, binds the channel lookup by reflection when it is available, and registers a chat
 * listener that updates the shared timestamp. isChannelEntityActive reads that timestamp. The
 * fields are volatile because the asynchronous chat thread writes the timestamp.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

public final class VentureChatIntegration extends AbstractIntegration {

    public static final String ID = "venturechat";

    private Object ventureChatPlugin;
    private Method getPlayerChannel;
    private volatile long chatBurstThrottleMs = 500L;
    private volatile boolean skipDuringChatBurst = true;
    private volatile long channelEntityThrottleMs = 500L;
    /**
     * This is zero until the first message arrives. Before any chat, now minus this value is the
     * whole epoch time, so every window check in isChannelEntityActive returns false.
     */
    private volatile long lastGlobalMessageMs = 0L;
    private Listener chatListener;

    public VentureChatIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VentureChat"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        chatBurstThrottleMs = v.positiveLong("chat_burst_throttle_ms",
                getConfig().getLong("chat_burst_throttle_ms", 500L), 500L);
        skipDuringChatBurst = getConfig().getBoolean("skip_during_chat_burst", true);
        channelEntityThrottleMs = v.positiveLong("channel_entity_throttle_ms",
                getConfig().getLong("channel_entity_throttle_ms", 500L), 500L);

        final Plugin vcPlugin = plugin.getServer().getPluginManager().getPlugin("VentureChat");
        if (vcPlugin == null) throw new Exception("VentureChat plugin not found");
        ventureChatPlugin = vcPlugin;

        // The channel API is optional; without it only the chat-burst check is used.
        try {
            final Class<?> apiCls = Class.forName("mineverse.Aust1n46.chat.api.VentureChatAPI");
            // getChannel is later invoked with a null receiver, so it is treated as a static
            // method. If the lookup fails, the field stays null and only the burst check applies.
            getPlayerChannel = apiCls.getMethod("getChannel", Player.class);
        } catch (final Throwable ignored) {}

        registerChatListener();
    }

    @Override
    protected void onDisable() throws Exception {
        if (chatListener != null) {
            HandlerList.unregisterAll(chatListener);
        }
        chatListener = null;
        ventureChatPlugin = null;
        getPlayerChannel = null;
        lastGlobalMessageMs = 0L;
    }

    private void registerChatListener() {
        // The empty listener object only serves as a handle for HandlerList.unregisterAll in
        // onDisable. The event executor below does the actual work.
        chatListener = new Listener() {};
        // MONITOR priority with ignoreCancelled set to true means only chat events that no other
        // handler cancelled update the timestamp.
        plugin.getServer().getPluginManager().registerEvent(
                AsyncPlayerChatEvent.class, chatListener, EventPriority.MONITOR,
                (l, event) -> lastGlobalMessageMs = System.currentTimeMillis(),
                plugin, true);
    }

    public boolean isChannelEntityActive(final Player player) {
        if (player == null || ventureChatPlugin == null) return false;
        final long now = System.currentTimeMillis();
        if (getPlayerChannel != null) {
            try {
                final Object channel = getPlayerChannel.invoke(null, player);
                if (channel != null) {
                    // When a channel is found, the channel window decides on its own and
                    // skipDuringChatBurst is ignored. With the 500 ms default, a message 200 ms
                    // ago gives true and one 600 ms ago gives false. A null channel or a thrown
                    // error falls through to the burst check.
                    return (now - lastGlobalMessageMs) < channelEntityThrottleMs;
                }
            } catch (final Throwable ignored) {}
        }
        return skipDuringChatBurst && (now - lastGlobalMessageMs) < chatBurstThrottleMs;
    }

    public void recordChatMessage() { lastGlobalMessageMs = System.currentTimeMillis(); }
    public long chatBurstThrottleMs() { return chatBurstThrottleMs; }
    public boolean skipDuringChatBurst() { return skipDuringChatBurst; }
    public long channelEntityThrottleMs() { return channelEntityThrottleMs; }
    public long lastGlobalMessageMs() { return lastGlobalMessageMs; }
}
