package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks players with an active FAWE edit session and exposes which lag-prone systems
 * should be paused meanwhile. The FAWE session manager is looked up reflectively via
 * {@code WorldEdit#getSessionManager()}.
 */
public final class FastAsyncWorldEditIntegration extends AbstractIntegration {
    public static final String ID = "fawe";

    private Object worldEditInstance;
    private Method getSessionManager;
    private Method getIfPresent;

    /** Players currently in an active FAWE edit, updated via markSessionActive. */
    private final Set<UUID> activeSessions = ConcurrentHashMap.newKeySet();

    private boolean pausePhysicsLimiter = true;
    private boolean pauseLeafDecay = true;
    private boolean pauseFluidFlow = true;

    public FastAsyncWorldEditIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FastAsyncWorldEdit"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        pausePhysicsLimiter = getConfig().getBoolean("pause_physics_limiter", true);
        pauseLeafDecay = getConfig().getBoolean("pause_leaf_decay", true);
        pauseFluidFlow = getConfig().getBoolean("pause_fluid_flow", true);

        // Any reflection failure propagates out of onEnable, so enabling fails when WorldEdit is
        // not on the classpath.
        Class<?> worldEditCls = Class.forName("com.sk89q.worldedit.WorldEdit");
        worldEditInstance = worldEditCls.getMethod("getInstance").invoke(null);
        getSessionManager = worldEditCls.getMethod("getSessionManager");
        Object sessionMgr = getSessionManager.invoke(worldEditInstance);
        // Find a single-argument getIfPresent method on the session manager.
        for (Method m : sessionMgr.getClass().getMethods()) {
            if (m.getName().equals("getIfPresent") && m.getParameterCount() == 1) {
                getIfPresent = m;
                break;
            }
        }
        // A missing getIfPresent does not fail enabling, but hasActiveEdit then always returns
        // false.
        debug("Reflected FAWE session manager: " + (getIfPresent != null ? "ok" : "unavailable"));
    }

    @Override
    protected void onDisable() throws Exception {
        worldEditInstance = null;
        getSessionManager = null;
        getIfPresent = null;
        // Cleared so flags from a previous session do not survive a re-enable.
        activeSessions.clear();
    }

    /** @return true if the given player is currently flagged as having a FAWE edit open. */
    public boolean hasActiveEdit(UUID playerId) {
        // The reflected methods act only as a gate here; the answer itself comes from the manually
        // maintained set.
        if (playerId == null || getSessionManager == null || getIfPresent == null) return false;
        return activeSessions.contains(playerId);
    }

    /** Manually flag a player as in/out of an edit. */
    public void markSessionActive(UUID playerId, boolean active) {
        // A null playerId throws NullPointerException, because ConcurrentHashMap key sets reject
        // null.
        if (active) activeSessions.add(playerId);
        else activeSessions.remove(playerId);
    }

    public boolean pausePhysicsLimiter() { return pausePhysicsLimiter; }
    public boolean pauseLeafDecay() { return pauseLeafDecay; }
    public boolean pauseFluidFlow() { return pauseFluidFlow; }

    /**
     * Unlike hasActiveEdit, this ignores whether reflection succeeded.
     */
    public boolean anyActiveEdits() { return !activeSessions.isEmpty(); }
}
