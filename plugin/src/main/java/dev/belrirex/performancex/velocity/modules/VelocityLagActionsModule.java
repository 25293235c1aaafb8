/*
 * Reacts in three tiers to the proxy TPS estimate from the performance monitor module, checking
 * every 2 seconds. Below tier 1 every player gets a yellow chat notice, and below tier 2 admins
 * are alerted. Below tier 3 admins are alerted and the highest-ping players are disconnected until
 * the online count is back at the configured cap. The two upper tiers share one cooldown
 * timestamp, and nothing runs while the monitor is missing or disabled.
 */
package dev.belrirex.performancex.velocity.modules;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Sends staff alerts and takes progressive actions when the proxy is lagging.
 */
public final class VelocityLagActionsModule extends VelocityAbstractModule {
    public static final String ID = "lag-actions";
    @Override public String id() { return ID; }

    private final ProxyServer server;
    private final VelocityPerformanceMonitorModule monitor;

    /**
     * The tiers are checked from tier 3 upward, so the three bands are distinct only when tier3Tps
     * < tier2Tps < tier1Tps.
     */
    private double tier1Tps;
    private double tier2Tps;
    private double tier3Tps;
    private int maxPlayersDuringTier3;
    private long cooldownMs;
    /**
     * Shared by the tier 2 and tier 3 branches, so an action from either one holds off the other
     * for cooldownMs; it starts at 0, so the first action can fire at once.
     */
    private long lastTier2Action = 0;

    public VelocityLagActionsModule(ProxyServer server, VelocityScheduler scheduler,
                                    VelocityConfig config, VelocityPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.server  = server;
        this.monitor = monitor;
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        tier1Tps = cfgDouble(cfg, "tier1_tps", 17.0);
        tier2Tps = cfgDouble(cfg, "tier2_tps", 14.0);
        tier3Tps = cfgDouble(cfg, "tier3_tps", 10.0);
        maxPlayersDuringTier3 = cfgInt(cfg, "max_players_during_tier3", 500);
        cooldownMs = cfgLong(cfg, "cooldown_seconds", 30L) * 1000L;

        keep(scheduler.repeat(2_000L, 2_000L, this::evaluate));
        LOG.info("[PerformanceX] Velocity lag-actions enabled.");
    }

    @Override
    protected void onDisable() {}

    private void evaluate() {
        if (monitor == null || !monitor.isEnabled()) return;
        double tps = monitor.proxyTps();
        long now = System.currentTimeMillis();

        // Example with the defaults: a TPS of 12 is not below 10 but is below 14, so only the gold
        // admin alert runs, and only if 30 seconds have passed since the last tier 2 or tier 3
        // action.
        if (tps < tier3Tps) {
            if (now - lastTier2Action >= cooldownMs) {
                lastTier2Action = now;
                broadcastAdmins("[PerformanceX] CRITICAL proxy lag — TPS "
                    + String.format("%.1f", tps), NamedTextColor.RED);
                kickExcessPlayers();
            }
        } else if (tps < tier2Tps) {
            if (now - lastTier2Action >= cooldownMs) {
                lastTier2Action = now;
                broadcastAdmins("[PerformanceX] Severe proxy lag — TPS "
                    + String.format("%.1f", tps), NamedTextColor.GOLD);
            }
        } else if (tps < tier1Tps) {
            // Tier 1 has no cooldown, so this notice repeats every 2 seconds while TPS stays in
            // this band.
            broadcastAll("[PerformanceX] The proxy is experiencing lag. TPS: "
                + String.format("%.1f", tps), NamedTextColor.YELLOW);
        }
    }

    private void broadcastAll(String message, NamedTextColor color) {
        Component msg = Component.text(message, color);
        for (Player p : server.getAllPlayers()) p.sendMessage(msg);
    }

    private void broadcastAdmins(String message, NamedTextColor color) {
        LOG.warning(message);
        Component msg = Component.text(message, color);
        for (Player p : server.getAllPlayers()) {
            // Only players with the performancex.admin permission receive it; the console gets the
            // same text through the warning log line above.
            if (p.hasPermission("performancex.admin")) p.sendMessage(msg);
        }
    }

    private void kickExcessPlayers() {
        int online = server.getAllPlayers().size();
        // With 520 players online and a cap of 500, the 20 players with the highest ping are
        // disconnected, because the comparator sorts ping in descending order.
        int toKick = online - maxPlayersDuringTier3;
        if (toKick <= 0) return;
        Component reason = Component.text(
            "[PerformanceX] Proxy overloaded — please reconnect shortly.", NamedTextColor.RED);
        // disconnect the highest-ping players first
        server.getAllPlayers().stream()
            .sorted((a, b) -> Long.compare(b.getPing(), a.getPing()))
            .limit(toKick)
            .forEach(p -> p.disconnect(reason));
        LOG.warning("[PerformanceX] Kicked " + toKick + " high-ping players due to tier-3 lag.");
    }
}
