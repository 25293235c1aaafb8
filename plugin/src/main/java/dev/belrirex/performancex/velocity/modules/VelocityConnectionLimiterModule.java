/*
 * Caps the number of simultaneous logins per IP address on the proxy. A login listener increments
 * a per-address counter and denies the login if the new count goes above the configured maximum. A
 * disconnect listener decrements the counter, but only for players that were counted. onEnable
 * rebuilds both the counter map and the counted set from the players already online, so counts
 * match the live connections after a reload, and onDisable unregisters the listeners and drops all
 * state.
 */
package dev.belrirex.performancex.velocity.modules;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Limits how many concurrent connections a single IP address may have.
 */
public final class VelocityConnectionLimiterModule extends VelocityAbstractModule {
    public static final String ID = "connection-limiter";
    @Override public String id() { return ID; }

    private final ProxyServer server;
    /**
     * Keyed by the textual host address. Counts go up on each accepted login, down on the
     * disconnect of a counted player, and are rebuilt from online players on enable.
     */
    private final ConcurrentHashMap<String, Integer> perIpCount = new ConcurrentHashMap<>();
    /** The players counted in perIpCount; a disconnect of any other connection changes no count. */
    private final Set<Player> counted = ConcurrentHashMap.newKeySet();
    /**
     * Maximum number of simultaneously accepted logins per address; a login is denied when it
     * would push its address's count above this value.
     */
    private int maxPerIp;
    /**
     * MiniMessage markup, which is parsed again on every denial.
     */
    private String kickMessage;

    public VelocityConnectionLimiterModule(ProxyServer server, VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
        this.server = server;
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        maxPerIp    = cfgInt(cfg, "max_connections_per_ip", 3);
        kickMessage = cfgStr(cfg, "kick_message", "<red>Too many connections from your IP.");
        server.getEventManager().register(scheduler.getPlugin(), this);
        // seed the counts from players already connected
        rebuildMap();
        LOG.info("[PerformanceX] Connection limiter enabled (max " + maxPerIp + " per IP).");
    }

    @Override
    protected void onDisable() {
        server.getEventManager().unregisterListener(scheduler.getPlugin(), this);
        perIpCount.clear();
        counted.clear();
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // Logins already denied by another listener are left untouched and never counted.
        if (!event.getResult().isAllowed()) return;
        InetAddress addr = event.getPlayer().getRemoteAddress().getAddress();
        String key = addr.getHostAddress();
        // The count is raised first and put back on denial, and the atomic merge gives each
        // concurrent login from one address its own result. With a maximum of 3, a fourth login
        // raises the count to 4, the count is put back to 3, the login is denied, and the player
        // is not added to counted.
        int count = perIpCount.merge(key, 1, Integer::sum);
        if (count > maxPerIp) {
            perIpCount.merge(key, -1, Integer::sum);
            event.setResult(ResultedEvent.ComponentResult.denied(MiniMessage.miniMessage().deserialize(kickMessage)));
        } else {
            counted.add(event.getPlayer());
        }
    }

    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        // Only players added in onLogin or rebuildMap decrement a count, so the disconnect of a
        // denied login leaves the count alone; entries that fall to zero stay in the map.
        if (!counted.remove(event.getPlayer())) return;
        perIpCount.merge(event.getPlayer().getRemoteAddress().getAddress().getHostAddress(), -1, Integer::sum);
    }

    /**
     * Clears both structures and refills them from scratch, counting every online player once
     * under its address; maxPerIp is not applied here.
     */
    private void rebuildMap() {
        perIpCount.clear();
        counted.clear();
        server.getAllPlayers().forEach(p -> {
            counted.add(p);
            String key = p.getRemoteAddress().getAddress().getHostAddress();
            perIpCount.merge(key, 1, Integer::sum);
        });
    }
}
