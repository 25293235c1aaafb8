/*
 * On enable, reads a prefetch-pause flag and an optional list of world names, then checks that the
 * RealisticWorldGenerator main class can be loaded, letting ClassNotFoundException end enabling.
 * isRwgWorld decides per world: an exact name match when a list is configured, otherwise a look at
 * the world's chunk generator class name. onDisable clears the list, so later checks fall back to
 * the generator test.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

public final class RealisticWorldGeneratorIntegration extends AbstractIntegration {

    public static final String ID = "realisticworldgenerator";

    /**
     * Plain fields, not volatile, unlike the settings in sibling integrations; they are written in
     * onEnable and onDisable.
     */
    private boolean pauseAsyncPrefetchDuringGen;
    private List<String> genWorldNames;

    public RealisticWorldGeneratorIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "RealisticWorldGenerator";
    }

    @Override
    protected void onEnable() throws Exception {
        // Missing key gives true.
        pauseAsyncPrefetchDuringGen = getConfig().getBoolean("pause_async_prefetch_during_gen", true);

        List<String> configured = getConfig().getStringList("gen_world_names");
        // Null or empty config gives the shared empty list; otherwise a copy is wrapped read-only,
        // so getGenWorldNames callers cannot change it and later config edits do not leak in.
        this.genWorldNames = (configured == null || configured.isEmpty())
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(configured));

        // Verify the API is on the runtime classpath
        Class.forName("com.rexcantor64.realisticworldgenerator.RealisticWorldGenerator");
    }

    @Override
    protected void onDisable() throws Exception {
        // An empty list makes isRwgWorld use the generator-class test from now on.
        this.genWorldNames = Collections.emptyList();
    }

    /**
     * @return true if the name of {@code world} is in the configured world name list,
     *         or — if no list is configured — if the world's generator class name
     *         contains "RealisticWorldGenerator".
     */
    public boolean isRwgWorld(final World world) {
        if (world == null) return false;
        // With a list set, only exact names count: for ["rwg"], a world named "rwg" is true and
        // "world" is false, whatever its generator.
        if (!genWorldNames.isEmpty()) {
            return genWorldNames.contains(world.getName());
        }
        try {
            final ChunkGenerator generator = world.getGenerator();
            if (generator == null) return false;
            final String cls = generator.getClass().getName();
            // Substring match on the fully qualified class name, so any generator class whose name
            // contains this text counts.
            return cls.contains("RealisticWorldGenerator");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isPauseAsyncPrefetchDuringGen() {
        return pauseAsyncPrefetchDuringGen;
    }

    public List<String> getGenWorldNames() {
        return genWorldNames;
    }
}
