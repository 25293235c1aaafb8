package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;

/**
 * WorldEdit async awareness — tracks worlds with an edit in progress so
 * PerformanceX can tell whether a world is currently being edited.
 *
 * Requires WorldEdit to be present. Edits are reported through
 * markEditStart/End.
 */
public final class WorldEditAsyncIntegration extends AbstractIntegration {

    /**
     * Edit marks form a set, not a count. Two overlapping edits in one world are both cleared by
     * the first markEditEnd.
     */
    public static final String ID = "worldedit-async";

    /** Names of worlds that currently have an edit in progress. */
    private final Set<String> activeEditWorlds = ConcurrentHashMap.newKeySet();

    private boolean pausePhysicsLimiter;

    public WorldEditAsyncIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WorldEdit"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Defaults to true. The Class.forName check after it throws ClassNotFoundException when
        // WorldEdit is absent, which fails enable after this value has been read.
        pausePhysicsLimiter = getConfig().getBoolean("pause_physics_limiter", true);
        // Ensure WE is actually present
        Class.forName("com.sk89q.worldedit.WorldEdit");
        debug("WorldEdit async awareness active. pausePhysics=" + pausePhysicsLimiter);
    }

    @Override
    protected void onDisable() throws Exception {
        // Marks left from before a disable never carry over into a later enable.
        activeEditWorlds.clear();
    }

    /** Marks a world as having an edit in progress. */
    public void markEditStart(String worldName) { activeEditWorlds.add(worldName); }

    /** Clears the in-progress edit mark for a world. */
    public void markEditEnd(String worldName) { activeEditWorlds.remove(worldName); }

    public boolean isEditActive(World world) {
        // A null world reads as not edited. Marks match by world name, so a world loaded again
        // under the same name keeps any open mark.
        return world != null && activeEditWorlds.contains(world.getName());
    }

    public boolean pausePhysicsLimiter() { return pausePhysicsLimiter; }
}
