/*
 * Throttles chat at the proxy. A message that comes sooner than the cooldown after the same
 * player's previous message is denied, the player is told to slow down, and a per-player warning
 * count goes up. Reaching the warning limit disconnects the player. Both maps are keyed by player
 * UUID and are emptied every five minutes and on disable, so warnings only add up within one such
 * window.
 */
package dev.belrirex.performancex.velocity.modules;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Rate-limits chat messages per player at the proxy level.
 */
public final class VelocitySpamFilterModule extends VelocityAbstractModule {
    public static final String ID = "spam-filter";
    @Override public String id() { return ID; }

    private final ProxyServer server;
    /**
     * Time of each player's most recent chat attempt, denied attempts included.
     */
    private final ConcurrentHashMap<UUID, Long> lastChat = new ConcurrentHashMap<>();
    private long cooldownMs;
    private int  maxWarnings;

    // warning counter per player
    private final ConcurrentHashMap<UUID, Integer> warnings = new ConcurrentHashMap<>();

    public VelocitySpamFilterModule(ProxyServer server, VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
        this.server = server;
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        cooldownMs  = cfgLong(cfg, "cooldown_ms", 500L);
        maxWarnings = cfgInt(cfg, "max_warnings_before_kick", 5);
        server.getEventManager().register(scheduler.getPlugin(), this);
        // cleanup stale entries every 5 minutes
        keep(scheduler.repeat(300_000L, 300_000L, () -> {
            lastChat.clear();
            warnings.clear();
        }));
        LOG.info("[PerformanceX] Spam filter enabled (cooldown=" + cooldownMs + "ms).");
    }

    @Override
    protected void onDisable() {
        server.getEventManager().unregisterListener(scheduler.getPlugin(), this);
        lastChat.clear();
        warnings.clear();
    }

    @Subscribe
    public void onChat(PlayerChatEvent event) {
        // Messages already denied elsewhere are ignored, so they neither update the timestamp nor
        // add warnings.
        if (!event.getResult().isAllowed()) return;
        Player p  = event.getPlayer();
        UUID   id = p.getUniqueId();
        long   now = System.currentTimeMillis();

        // put stores the new time before the check, so a denied message also restarts the
        // cooldown. With 500 ms, messages at 0, 400 and 800 ms each come within 500 ms of the one
        // before, so the last two are denied.
        Long last = lastChat.put(id, now);
        if (last != null && (now - last) < cooldownMs) {
            // message is spam - cancel it
            event.setResult(PlayerChatEvent.ChatResult.denied());
            int count = warnings.merge(id, 1, Integer::sum);
            p.sendMessage(Component.text("Slow down! You're sending messages too quickly.",
                NamedTextColor.RED));
            // With the default of 5, the fifth denied message in one window disconnects the
            // player, and the player's entries are removed so a reconnect starts with no history.
            if (count >= maxWarnings) {
                warnings.remove(id);
                lastChat.remove(id);
                p.disconnect(Component.text("Kicked for chat spam.", NamedTextColor.RED));
            }
        }
    }
}
