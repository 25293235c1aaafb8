/*
 * Tracks which players are in a teleport by combining an optional AdvancedTeleport API query,
 * found by reflection, with its own short-lived set filled by a teleport listener. onEnable loads
 * three config values, resolves the API method if it exists, then registers the listener. Each
 * teleport marks the player and schedules an asynchronous removal after the configured delay.
 * isPlayerTeleporting asks the API first and falls back to the local set, and onDisable
 * unregisters the listener and clears all tracking state. The freeze settings are only read and
 * exposed here.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;

@SuppressWarnings("deprecation")
public final class AdvancedTeleportIntegration extends AbstractIntegration {

    public static final String ID = "advancedteleport";

    private Object atApiInstance;
    private Method isTeleportingReflect;

    private volatile boolean freezeEntitiesDuringTeleport;
    private volatile int teleportEntityFreezeRadius;
    private volatile long teleportEntityDeferMs;

    /**
     * Thread-safe set because the listener adds to it and asynchronous scheduler tasks remove from
     * it.
     */
    private final Set<UUID> teleportingPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Latest mark per player, so only the removal task for that mark clears it. */
    private final Map<UUID, Object> teleportTokens = new ConcurrentHashMap<>();
    private Listener teleportListener;

    public AdvancedTeleportIntegration(PerformanceXPlugin plugin) {
        super(plugin);
        this.freezeEntitiesDuringTeleport = false;
        this.teleportEntityFreezeRadius = 8;
        this.teleportEntityDeferMs = 200L;
    }

    @Override
    public String pluginName() {
        return "AdvancedTeleport";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.freezeEntitiesDuringTeleport = getConfig().getBoolean("freeze_entities_during_teleport", false);

        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        this.teleportEntityFreezeRadius = validator.positiveInt(
            "teleport_entity_freeze_radius",
            getConfig().getInt("teleport_entity_freeze_radius", 8),
            8);
        this.teleportEntityDeferMs = validator.positiveLong(
            "teleport_entity_defer_ms",
            getConfig().getLong("teleport_entity_defer_ms", 200L),
            200L);

        Plugin atPlugin = plugin.getServer().getPluginManager().getPlugin("AdvancedTeleport");
        if (atPlugin == null) {
            throw new Exception("AdvancedTeleport plugin not found");
        }

        try {
            Class<?> apiCls = Class.forName("io.github.niestrat99.advancedteleport.api.AdvancedTeleportAPI");
            try {
                Method getInstanceMethod = apiCls.getMethod("getInstance");
                this.atApiInstance = getInstanceMethod.invoke(null);
                // The method is looked up on the runtime class of the instance, so it is later
                // invoked on that instance.
                this.isTeleportingReflect = this.atApiInstance.getClass()
                    .getMethod("isTeleporting", Player.class);
            } catch (NoSuchMethodException ignored) {
                // Without getInstance, isTeleporting is taken as a static method and atApiInstance
                // stays null, which tells isPlayerTeleporting to invoke it with no target. If this
                // lookup also fails, its exception leaves onEnable before the listener is
                // registered.
                this.isTeleportingReflect = apiCls.getMethod("isTeleporting", Player.class);
                this.atApiInstance = null;
            }
        } catch (ClassNotFoundException ignored) {
        }

        // When the API class is absent, the reflected method stays null and tracking relies only
        // on this listener.
        registerTeleportListeners();
    }

    @Override
    protected void onDisable() throws Exception {
        if (teleportListener != null) {
            HandlerList.unregisterAll(teleportListener);
        }
        this.teleportListener = null;
        this.atApiInstance = null;
        this.isTeleportingReflect = null;
        // Removal tasks still scheduled after this find no entry in teleportTokens, so
        // computeIfPresent does nothing for them.
        this.teleportTokens.clear();
        this.teleportingPlayers.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerTeleportListeners() {
        // An empty listener object serves only as the registration handle that onDisable passes to
        // unregisterAll.
        this.teleportListener = new Listener() {};

        // MONITOR priority runs after other handlers, and the final true skips cancelled
        // teleports, so only teleports that go ahead mark the player.
        plugin.getServer().getPluginManager().registerEvent(
            PlayerTeleportEvent.class, teleportListener,
            EventPriority.MONITOR,
            (l, event) -> {
                if (!(event instanceof PlayerTeleportEvent)) return;
                PlayerTeleportEvent te = (PlayerTeleportEvent) event;
                UUID uid = te.getPlayer().getUniqueId();
                Object token = new Object();
                // The set add and the token swap run together inside compute, which locks this
                // key. Because of that, an older removal task cannot run between them and drop the
                // UUID the new mark needs.
                teleportTokens.compute(uid, (k, old) -> {
                    teleportingPlayers.add(uid);
                    return token;
                });
                // Milliseconds become ticks at 50 ms each, with a minimum of 1. The default 200 ms
                // gives 4 ticks, and 30 ms gives 1 tick. Repeated teleports each schedule a
                // removal, and only the one for the latest teleport clears the UUID.
                plugin.getServer().getScheduler().runTaskLaterAsynchronously(
                    plugin,
                    () -> teleportTokens.computeIfPresent(uid, (k, current) -> {
                        // A newer teleport replaced the token, so this task keeps both the mapping
                        // and the set entry for the later task to clear.
                        if (current != token) {
                            return current;
                        }
                        teleportingPlayers.remove(uid);
                        return null;
                    }),
                    Math.max(1L, teleportEntityDeferMs / 50L));
            },
            plugin, true);
    }

    public boolean isPlayerTeleporting(Player player) {
        if (player == null) return false;
        if (isTeleportingReflect != null) {
            try {
                Object result = (atApiInstance != null)
                    ? isTeleportingReflect.invoke(atApiInstance, player)
                    : isTeleportingReflect.invoke(null, player);
                // A true from the API returns at once. False, a non-Boolean result or any
                // exception falls through to the local set, so the answer is true if either source
                // says so.
                if (result instanceof Boolean && (Boolean) result) return true;
            } catch (Throwable ignored) {
            }
        }
        return teleportingPlayers.contains(player.getUniqueId());
    }

    public boolean freezeEntitiesDuringTeleport() { return freezeEntitiesDuringTeleport; }
    public int teleportEntityFreezeRadius() { return teleportEntityFreezeRadius; }
    public long teleportEntityDeferMs() { return teleportEntityDeferMs; }
}
