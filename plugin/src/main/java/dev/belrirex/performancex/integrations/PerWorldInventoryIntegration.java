package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.plugin.Plugin;

/**
 * PerWorldInventory integration.
 *
 * Marks players as switching for a configurable time after they change worlds,
 * so other components can check it via {@link #isPlayerSwitchingWorld(Player)}.
 */
public final class PerWorldInventoryIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "perworldinventory";

    /**
     * Holds the resolved main instance or, failing that, the Bukkit plugin object. It is cleared
     * in onDisable.
     */
    private Object pwiInstance;

    /** Whether to track players switching worlds. Loaded from config.yml. */
    private volatile boolean pauseDuringWorldSwitch = true;

    /** Milliseconds a player stays marked as switching after a world change. */
    private volatile long worldSwitchDeferMs = 500;

    /** Players that recently changed worlds. */
    private final Set<UUID> switchingPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Latest mark per player, so only the removal task for that mark clears it. */
    private final Map<UUID, Object> switchTokens = new ConcurrentHashMap<>();

    public PerWorldInventoryIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "PerWorldInventory";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Load config settings with validation
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Both settings are read before the plugin check, so they hold their configured values
        // even if enabling fails.
        pauseDuringWorldSwitch = getConfig().getBoolean("pause_during_world_switch", true);
        worldSwitchDeferMs = v.positiveLong("world_switch_defer_ms",
                getConfig().getLong("world_switch_defer_ms", 500), 500);

        // Verify the plugin is loaded
        Plugin pwiPlugin = plugin.getServer().getPluginManager().getPlugin("PerWorldInventory");
        if (pwiPlugin == null) {
            throw new Exception("PerWorldInventory plugin not found");
        }

        // Assigned before the reflection attempts, so it is non-null after this point whichever
        // branch succeeds.
        pwiInstance = pwiPlugin;
        // Cache the main instance if resolvable via reflection (best-effort)
        try {
            pwiInstance = Class.forName("me.cjcrafter.perworldinventory.PerWorldInventory")
                    .getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            // Try an alternative main class
            try {
                pwiInstance = Class.forName("com.janboerman.invsee52.InvSeePlugin")
                        .getMethod("getInstance").invoke(null);
            } catch (Throwable ignored2) {
                // Final fall back to plugin object
                pwiInstance = pwiPlugin;
            }
        }

        // Register our listener to receive world change events
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregister our listener
        HandlerList.unregisterAll(this);
        pwiInstance = null;
        // Clears pending marks. Removal tasks that are already scheduled may still run later and
        // find nothing to remove.
        switchTokens.clear();
        switchingPlayers.clear();
    }

    /**
     * Handles PlayerChangedWorldEvent at MONITOR priority.
     *
     * Marks the player as switching and clears the mark after worldSwitchDeferMs
     * (converted to ticks, at least one).
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // When tracking is off, nothing is added, and isPlayerSwitchingWorld also returns false.
        if (!pauseDuringWorldSwitch) {
            return;
        }

        UUID uid = event.getPlayer().getUniqueId();
        // The set is backed by ConcurrentHashMap because the scheduled removal runs on an
        // asynchronous thread. The delay is converted at 50 ms per tick: 500 ms gives 10 ticks,
        // and 30 ms gives 0, which is raised to 1.
        Object token = new Object();
        switchTokens.compute(uid, (k, old) -> {
            switchingPlayers.add(uid);
            return token;
        });

        // Schedule the removal after the specified delay
        plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin,
                () -> switchTokens.computeIfPresent(uid, (k, current) -> {
                    if (current != token) {
                        return current;
                    }
                    switchingPlayers.remove(uid);
                    return null;
                }),
                Math.max(1, worldSwitchDeferMs / 50));
    }

    /**
     * Returns true if a player is currently in the process of switching worlds.
     *
     * @param player the player to check (can be null)
     * @return true if the player is switching worlds, false otherwise
     */
    public boolean isPlayerSwitchingWorld(Player player) {
        // Checking the flag here as well makes it decide the answer even for marks already in the
        // set.
        if (player == null || !pauseDuringWorldSwitch) {
            return false;
        }
        return switchingPlayers.contains(player.getUniqueId());
    }

    /**
     * Returns whether world switch tracking is enabled.
     */
    public boolean pauseDuringWorldSwitch() {
        return pauseDuringWorldSwitch;
    }

    /**
     * Returns the milliseconds a player stays marked after a world switch.
     */
    public long worldSwitchDeferMs() {
        return worldSwitchDeferMs;
    }
}
