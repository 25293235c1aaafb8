package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

/**
 * Terra ({@code com.dfsek.terra}) integration.
 * <p>
 * Detects the active Terra chunk generator by class-name heuristics instead of
 * depending on Terra's Java API.
 * </p>
 * <p>
 * Reader paths:
 * <ul>
 *   <li>Generator check: class hierarchy of {@code world.getGenerator()}</li>
 *   <li>Config pack: reflective call to {@code getConfigPack()} on the generator wrapper</li>
 * </ul>
 */
public final class TerraIntegration extends AbstractIntegration {

    public static final String ID = "terra";

    private Method getConfigPackMethod;

    public TerraIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Terra";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Try the known wrapper class and its getConfigPack method.
        try {
            // Two wrapper class locations are tried in order. If neither loads, enabling still
            // succeeds and generatorName reports plain "Terra" without a pack.
            final Class<?> generatorClass = Class.forName("com.dfsek.terra.bukkit.generator.BukkitChunkGeneratorWrapper");
            // findMethod can return null when the class lacks getConfigPack, which also skips the
            // pack lookup.
            this.getConfigPackMethod = findMethod(generatorClass, "getConfigPack");
        } catch (final ClassNotFoundException ignored) {
            // Alternative wrapper class location
            try {
                final Class<?> generatorClass = Class.forName("com.dfsek.terra.bukkit.BukkitChunkGeneratorWrapper");
                this.getConfigPackMethod = findMethod(generatorClass, "getConfigPack");
            } catch (final ClassNotFoundException ignored2) {
                // Terra classes not available -- integration will gracefully return null/false.
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.getConfigPackMethod = null;
    }

    /**
     * Describes the Terra world generator on the given world.
     *
     * @param world the Bukkit world to inspect
     * @return {@code "Terra"} or {@code "Terra (<pack>)"}, or {@code null} if the
     *         world does not use Terra
     */
    public String generatorName(final World world) {
        if (world == null) return null;

        final ChunkGenerator gen;
        try {
            // A failing getGenerator is treated the same as a world without a generator.
            gen = world.getGenerator();
        } catch (final Throwable t) {
            return null;
        }
        if (gen == null) return null;

        // Heuristic: check the generator class name hierarchy for "com.dfsek.terra"
        if (!isTerraGenerator(gen)) {
            return null;
        }

        // Terra present -- try to get the config pack via reflection
        if (this.getConfigPackMethod != null) {
            try {
                // The generator only passed a package-name check, so it may not be the wrapper
                // class; the resulting invocation error falls back to plain "Terra".
                final Object configPack = this.getConfigPackMethod.invoke(gen);
                if (configPack == null) return "Terra";
                // Try known accessor names for the pack ID
                String name = tryInvoke(configPack, "getID");
                if (name == null) {
                    name = tryInvoke(configPack, "getRegistryKey");
                }
                if (name == null) {
                    name = configPack.toString();
                }
                return "Terra (" + name + ")";
            } catch (final Throwable ignored) {
                return "Terra";
            }
        }

        return "Terra";
    }

    /**
     * Returns true if the world is using Terra as its generator.
     *
     * @param world the Bukkit world to inspect
     * @return {@code true} when a Terra generator wrapper is detected
     */
    public boolean isTerraWorld(final World world) {
        if (world == null) return false;
        try {
            final ChunkGenerator gen = world.getGenerator();
            return gen != null && isTerraGenerator(gen);
        } catch (final Throwable t) {
            return false;
        }
    }

    /**
     * Walks the class hierarchy of a generator to detect the Terra package.
     *
     * @param gen the chunk generator
     * @return {@code true} when the generator is a Terra wrapper
     */
    private static boolean isTerraGenerator(final ChunkGenerator gen) {
        Class<?> cls = gen.getClass();
        // Matches any class in the hierarchy whose name contains the Terra package, so subclasses
        // of a Terra generator are detected too.
        while (cls != null && cls != Object.class) {
            final String name = cls.getName();
            if (name.contains("com.dfsek.terra")) return true;
            cls = cls.getSuperclass();
        }
        return false;
    }

    private static Method findMethod(final Class<?> cls, final String name) {
        try {
            // Public methods, inherited ones included, are tried first, then methods declared on
            // this class at any visibility; null if neither exists.
            return cls.getMethod(name);
        } catch (final NoSuchMethodException e) {
            try {
                return cls.getDeclaredMethod(name);
            } catch (final NoSuchMethodException ignored) {
                return null;
            }
        }
    }

    private static String tryInvoke(final Object target, final String methodName) {
        try {
            // Only public no-arg methods are reached; a null result or any failure yields null so
            // the caller moves to the next accessor.
            final Method m = target.getClass().getMethod(methodName);
            final Object result = m.invoke(target);
            return result != null ? result.toString() : null;
        } catch (final Throwable ignored) {
            return null;
        }
    }
}
