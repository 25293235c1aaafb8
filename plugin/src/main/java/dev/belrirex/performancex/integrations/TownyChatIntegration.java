package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * TownyChat integration — reads the player's active channel name at runtime.
 *
 * <p>Uses {@code getChannelManager().getActiveChannel(player)} on the TownyChat plugin via
 * reflection so there is no compile-time dependency on the TownyChat JAR.
 */
public final class TownyChatIntegration extends AbstractIntegration {

    public static final String ID = "townychat";

    private Method getChannelManager;
    private Method getActiveChannel;
    private Object channelManager;

    /** When true, warning messages are routed into the TownyChat channel. */
    private volatile boolean routeWarningsToChannel = false;

    /** Channel name used for routed warnings. */
    private volatile String warningChannel = "general";

    /** When true, chatting via TownyChat counts as player activity. */
    private volatile boolean chatCountsAsActivity = true;

    public TownyChatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TownyChat";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before TownyChat is looked up, so they are already applied even when
        // enabling fails below.
        routeWarningsToChannel = getConfig().getBoolean("route_warnings_to_channel", false);
        warningChannel         = getConfig().getString("warning_channel", "general");
        chatCountsAsActivity   = getConfig().getBoolean("chat_counts_as_activity", true);

        // Uses the literal name, which is the same string pluginName() returns. A missing plugin
        // throws IllegalStateException rather than a plain Exception.
        Plugin tcPlugin = plugin.getServer().getPluginManager().getPlugin("TownyChat");
        if (tcPlugin == null) throw new IllegalStateException("TownyChat not found");

        // Any reflection failure makes enabling fail with an IllegalStateException. The channel
        // manager is captured once, here.
        try {
            getChannelManager = tcPlugin.getClass().getMethod("getChannelManager");
            channelManager = getChannelManager.invoke(tcPlugin);
            getActiveChannel = channelManager.getClass()
                    .getMethod("getActiveChannel", Player.class);
        } catch (Throwable e) {
            // getActiveChannel may still be set at this point. A null channelManager is enough for
            // getActiveChannelName to return null.
            channelManager = null;
            throw new IllegalStateException("TownyChat channel manager could not be resolved", e);
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // All handles are dropped so that a later enable resolves them again against the current
        // TownyChat instance.
        getChannelManager = null;
        getActiveChannel  = null;
        channelManager    = null;
    }

    /**
     * Returns the TownyChat channel name the player is currently chatting in,
     * or {@code null} if TownyChat is unavailable or the player has no active channel.
     */
    public String getActiveChannelName(Player player) {
        if (player == null || channelManager == null || getActiveChannel == null) return null;
        try {
            Object channel = getActiveChannel.invoke(channelManager, player);
            if (channel == null) return null;
            // getName is resolved on each call from the channel's runtime class. Any exception
            // from it, or from the invoke above, returns null.
            Method getName = channel.getClass().getMethod("getName");
            Object name = getName.invoke(channel);
            return name != null ? name.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** {@code true} when warnings should be routed through a TownyChat channel. */
    public boolean routeWarningsToChannel() { return routeWarningsToChannel; }

    /** Channel name that warnings should be sent through when routing is active. */
    public String warningChannel() { return warningChannel; }

    /** {@code true} when chatting via TownyChat counts as player activity. */
    public boolean chatCountsAsActivity() { return chatCountsAsActivity; }
}
