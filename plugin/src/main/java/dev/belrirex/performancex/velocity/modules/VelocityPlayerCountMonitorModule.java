/*
 * At a configured interval, logs a warning for each backend server whose connected-player count
 * reaches a threshold. It then logs one info line listing every backend's count and the proxy-wide
 * total. It only writes to the log and changes no connections.
 */
package dev.belrirex.performancex.velocity.modules;

import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

/**
 * Periodically logs per-server player counts.
 * Useful for detecting a single backend being a bottleneck.
 */
public final class VelocityPlayerCountMonitorModule extends VelocityAbstractModule {

    public static final String ID = "player-count-monitor";
    @Override public String id() { return ID; }

    private final ProxyServer server;

    private int  maxPlayersPerServer;
    /**
     * Serves as both the initial delay and the repeat period.
     */
    private long checkIntervalMs;

    public VelocityPlayerCountMonitorModule(ProxyServer server, VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
        this.server = server;
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        maxPlayersPerServer = cfgInt(cfg, "max_players_per_server", 500);
        checkIntervalMs     = cfgLong(cfg, "check_interval_ms", 60_000L);
        keep(scheduler.repeat(checkIntervalMs, checkIntervalMs, this::checkServers));
        LOG.info("[PerformanceX] Player count monitor enabled (alert at " + maxPlayersPerServer + " per server).");
    }

    @Override
    protected void onDisable() {}

    private void checkServers() {
        for (RegisteredServer rs : server.getAllServers()) {
            int count = rs.getPlayersConnected().size();
            String name = rs.getServerInfo().getName();
            // The comparison is inclusive, so with the default of 500 a backend with exactly 500
            // players is reported.
            if (count >= maxPlayersPerServer) {
                LOG.warning("[PerformanceX] Backend '" + name + "' has " + count
                    + " players (threshold: " + maxPlayersPerServer + ").");
            }
        }

        // Log summary
        StringBuilder sb = new StringBuilder("[PerformanceX] Player distribution:");
        for (RegisteredServer rs : server.getAllServers()) {
            sb.append(" ").append(rs.getServerInfo().getName())
              .append("=").append(rs.getPlayersConnected().size());
        }
        // The total is the proxy's own player count, not a sum of the per-backend numbers listed
        // before it; an example line is "Player distribution: lobby=12 survival=30 total=42".
        sb.append(" total=").append(server.getAllPlayers().size());
        LOG.info(sb.toString());
    }
}
