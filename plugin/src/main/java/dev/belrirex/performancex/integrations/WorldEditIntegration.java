package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * WorldEdit session awareness — tracks players marked as editing so PerformanceX
 * can suspend certain throttles and exempt editors from AFK handling during
 * large operations.
 *
 * Uses reflection to avoid a hard build-time dependency on WorldEdit.
 */
public final class WorldEditIntegration extends AbstractIntegration {

    public static final String ID = "worldedit";

    private Method getSession;
    private Method getBlockChanged;
    private Method wrapPlayer;
    /**
     * Null before enable and after disable. hasActiveSession returns false whenever it is null.
     */
    private Object worldEditInstance;

    /** UUIDs of players currently marked as editing. */
    private final Set<UUID> activeEditors = ConcurrentHashMap.newKeySet();

    // Config
    private volatile boolean exemptEditorsFromAfk = true;
    private volatile boolean relaxThrottlingDuringEdits = false;
    private volatile boolean trackLargeEdits = true;
    /**
     * Used until enable reads large_edit_threshold. The value is not range-checked here.
     */
    private volatile int largeEditThreshold = 10000;

    public WorldEditIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WorldEdit"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        exemptEditorsFromAfk = getConfig().getBoolean("exempt_editors_from_afk", true);
        relaxThrottlingDuringEdits = getConfig().getBoolean("relax_throttling_during_edits", false);
        trackLargeEdits = getConfig().getBoolean("track_large_edits", true);
        largeEditThreshold = getConfig().getInt("large_edit_threshold", 10000);

        // Missing WorldEdit classes throw here and fail enable. Every later lookup is optional.
        Class<?> weCls = Class.forName("com.sk89q.worldedit.WorldEdit");
        Method getInstance = weCls.getMethod("getInstance");
        // getInstance is static, so it is invoked with a null receiver.
        worldEditInstance = getInstance.invoke(null);

        // BukkitAdapter.adapt(player) to convert Bukkit Player -> WorldEdit BukkitPlayer
        try {
            Class<?> adapterCls = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            // Optional. If BukkitAdapter.adapt(Player) cannot be found, wrapPlayer stays null and
            // hasActiveSession always returns false.
            wrapPlayer = adapterCls.getMethod("adapt", org.bukkit.entity.Player.class);
        } catch (Throwable ignored) { /* adapter unavailable — skip */ }

        // Probe the session manager; a failure here is tolerated.
        try {
            Method getSessionManager = worldEditInstance.getClass().getMethod("getSessionManager");
            // Probe only. The returned manager is discarded, and any failure is swallowed so
            // enable still succeeds.
            getSessionManager.invoke(worldEditInstance);
        } catch (Throwable ignored) { /* fine — we still do presence-based tracking */ }
    }

    @Override
    protected void onDisable() throws Exception {
        getSession = null;
        getBlockChanged = null;
        wrapPlayer = null;
        worldEditInstance = null;
        // Editing marks do not survive a disable and re-enable.
        activeEditors.clear();
    }

    /**
     * Quick presence-based check: does this player currently have a WE session?
     */
    public boolean hasActiveSession(org.bukkit.entity.Player player) {
        // A null player, or any call before enable or after disable, gives false without touching
        // reflection.
        if (player == null || worldEditInstance == null) return false;
        try {
            // The session manager is looked up again on every call. Only the instance and
            // wrapPlayer are kept.
            Method getSessionManager = worldEditInstance.getClass().getMethod("getSessionManager");
            Object sm = getSessionManager.invoke(worldEditInstance);
            if (wrapPlayer == null) return false;
            wrapPlayer.invoke(null, player);
            Method findByName = sm.getClass().getMethod("findByName", String.class);
            // Sessions are found by player name. Any reflective failure, including a missing
            // findByName, reads as no session.
            return findByName.invoke(sm, player.getName()) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Mark a player as editing. */
    public void markEditing(UUID uuid) { activeEditors.add(uuid); }

    /** Clear a player's editing mark. */
    public void unmarkEditing(UUID uuid) { activeEditors.remove(uuid); }

    public boolean isEditing(org.bukkit.entity.Player player) {
        // Reflects only explicit marks and does not consult WorldEdit sessions. A null player
        // gives false.
        return player != null && activeEditors.contains(player.getUniqueId());
    }

    public boolean exemptEditorsFromAfk() { return exemptEditorsFromAfk; }
    public boolean relaxThrottlingDuringEdits() { return relaxThrottlingDuringEdits; }
    public boolean trackLargeEdits() { return trackLargeEdits; }
    public int largeEditThreshold() { return largeEditThreshold; }
}
