/*
 * Tracks how recently any player chatted, so callers can ask whether a chat burst is under way.
 * onEnable reads the window and switch, requires RoseChat, resolves a RoseChat object by
 * reflection, then registers a listener that stamps each chat event's time. isChatEntityActive
 * compares that stamp with the window; onDisable unregisters the listener and resets the stamp.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

public final class RoseChatIntegration extends AbstractIntegration {

    public static final String ID = "rosechat";

    private Object roseChatInstance;
    private Method getMessageCount;

    private volatile long chatBurstThrottleMs = 500L;
    private volatile boolean skipDuringChatBurst = true;

    /**
     * Written by the chat handler, which can run off the main thread, and read by
     * isChatEntityActive. A value of 0 means no message has been seen, so checks report no burst.
     */
    private volatile long lastMessageTimestampMs = 0L;

    private Listener chatListener;

    public RoseChatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "RoseChat"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "rosechat");
        chatBurstThrottleMs = v.positiveLong("chat_burst_throttle_ms", getConfig().getLong("chat_burst_throttle_ms", 500L), 500L);
        skipDuringChatBurst = getConfig().getBoolean("skip_during_chat_burst", true);

        Plugin rcPlugin = plugin.getServer().getPluginManager().getPlugin("RoseChat");
        // Thrown before the listener is registered, so a missing RoseChat leaves no chat handler
        // behind.
        if (rcPlugin == null) throw new Exception("RoseChat plugin not found");

        try {
            Class<?> bootstrap = Class.forName("dev.rosewood.rosechat.RoseChat");
            roseChatInstance   = bootstrap.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // Falls back to the plugin object itself, so roseChatInstance is non-null when the
            // method lookup below runs.
            roseChatInstance = rcPlugin;
        }

        try {
            getMessageCount = roseChatInstance.getClass().getMethod("getMessageCount");
        } catch (NoSuchMethodException ignored) {}

        registerChatListener();

    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(chatListener);
        chatListener = null;
        roseChatInstance = null;
        getMessageCount = null;
        lastMessageTimestampMs = 0L;
    }

    private void registerChatListener() {
        // An empty listener acts only as the handle that both registration and the later
        // unregisterAll call key on.
        chatListener = new Listener() { };
        // MONITOR runs after other handlers, and the trailing true skips cancelled events, so only
        // chat that went through moves the timestamp.
        plugin.getServer().getPluginManager().registerEvent(
                AsyncPlayerChatEvent.class,
                chatListener,
                EventPriority.MONITOR,
                (l, event) -> lastMessageTimestampMs = System.currentTimeMillis(),
                plugin,
                true
        );
    }

    public boolean isChatEntityActive() {
        if (!skipDuringChatBurst) return false;

        // With a 500 ms window and a last message at 10,000 ms, a check at 10,300 gives 300 < 500
        // and returns true; at 10,500 it returns false.
        return System.currentTimeMillis() - lastMessageTimestampMs < chatBurstThrottleMs;
    }

    public void recordChatMessage() {
        lastMessageTimestampMs = System.currentTimeMillis();
    }

    public long chatBurstThrottleMs() { return chatBurstThrottleMs; }
    public boolean skipDuringChatBurst() { return skipDuringChatBurst; }
    public long lastMessageTimestampMs() { return lastMessageTimestampMs; }
}
