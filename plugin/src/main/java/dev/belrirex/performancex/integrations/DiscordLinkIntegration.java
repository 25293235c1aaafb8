package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for DiscordLink — Discord/Minecraft account verification.
 * Exposes whether DiscordLink's verification tasks should be throttled.
 *
 * <p><b>Config options (integrations/configs/discordlink.yml):</b>
 * <ul>
 *   <li>{@code throttle_link_verification_tasks} (boolean) — flag DiscordLink
 *       verification tasks as throttleable (default: {@code true})</li>
 * </ul>
 *
 * @see AbstractIntegration
 */
public final class DiscordLinkIntegration extends AbstractIntegration {

    /** Lowercase identifier used as the key in {@code integrations/configs/discordlink.yml}. */
    public static final String ID = "discordlink";

    private Object discordLinkInstance;
    private volatile boolean throttleLinkVerificationTasks = true;

    /**
     * Creates a new DiscordLink integration for the given plugin.
     *
     * @param plugin the PerformanceX plugin instance
     */
    public DiscordLinkIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    /** {@inheritDoc} */
    @Override
    public String pluginName() {
        return "DiscordLink";
    }

    /** {@inheritDoc} */
    @Override
    public String id() {
        return ID;
    }

    /** {@inheritDoc} */
    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag reflects config even when enable then
        // throws.
        this.throttleLinkVerificationTasks =
                getConfig().getBoolean("throttle_link_verification_tasks", true);

        final Plugin dlPlugin =
                plugin.getServer().getPluginManager().getPlugin("DiscordLink");
        // A missing plugin aborts enable before any reflection is attempted.
        if (dlPlugin == null) {
            throw new Exception("DiscordLink plugin not found");
        }

        // Any failure of the class lookup, method lookup or static getInstance call falls back to
        // the Bukkit plugin object.
        try {
            this.discordLinkInstance =
                    Class.forName("com.github.discordlink.DiscordLink")
                            .getMethod("getInstance")
                            .invoke(null);
        } catch (final Throwable ignored) {
            // Fallback: the plugin itself
            this.discordLinkInstance = dlPlugin;
        }

        // Logs the effective flag value after the config read.
        this.plugin.getLogger().info(
                "[PerformanceX] DiscordLink integration enabled"
                + " (throttleLinkVerificationTasks=" + this.throttleLinkVerificationTasks + ").");
    }

    /** {@inheritDoc} */
    @Override
    protected void onDisable() throws Exception {
        // Only the cached instance is cleared; throttleLinkVerificationTasks keeps its last value
        // after disable.
        this.discordLinkInstance = null;
        this.plugin.getLogger().info("[PerformanceX] DiscordLink integration disabled.");
    }

    /**
     * Returns whether DiscordLink verification tasks should be throttled on lag.
     *
     * @return {@code true} if link-verification tasks should be throttled on lag
     */
    public boolean isThrottleLinkVerificationTasks() {
        return this.throttleLinkVerificationTasks;
    }
}
