package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * ResourceWorld integration.
 *
 * <h2>Tracked worlds</h2>
 * <p>World names are discovered at enable time. Resolution order:
 * <ol>
 *   <li>The {@code world-name} setting and the {@code worlds} list from the installed
 *       ResourceWorld's {@code config.yml} (non-fatal if missing).</li>
 *   <li>{@code fallback_names} from this integration's config.</li>
 *   <li>{@code "resource_world"} if neither is available.</li>
 * </ol>
 *
 * <h2>Performance knobs</h2>
 * <pre>
 * # Aggressively clear mobs in this world
 * aggressive_mob_clear: false
 * # Aggressively despawn items in this world
 * aggressive_item_clear: false
 * # Reduce entity caps in this world (multiplied by entity_cap_multiplier)
 * reduced_entity_caps: false
 * # Disable breeding throttling in this world (allow reproduction)
 * disable_breeding_throttle: false
 * # Entity cap multiplier when reduced_entity_caps is true
 * entity_cap_multiplier: 0.5
 * # Reduced despawn time for this world, in seconds
 * reduced_despawn_seconds: 60
 * </pre>
 */
public final class ResourceWorldIntegration extends AbstractIntegration {

    public static final String ID = "resourceworld";

    // ── Tracked state ─────────────────────────────────────────────────────

    /** Lower-cased set of world names this integration manages. */
    private final Set<String> worldNames = new HashSet<>();

    // ── Feature flags ─────────────────────────────────────────────────────

    private volatile boolean aggressiveMobClear      = false;
    private volatile boolean aggressiveItemClear      = false;
    private volatile boolean reducedEntityCaps        = false;
    private volatile boolean disableBreedingThrottle  = false;
    private volatile double  entityCapMultiplier      = 0.5;
    private volatile int     reducedDespawnSeconds    = 60;

    // ── Construction ──────────────────────────────────────────────────────

    public ResourceWorldIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ResourceWorld"; }
    @Override public String id()         { return ID; }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onEnable() throws Exception {
        aggressiveMobClear      = getConfig().getBoolean("aggressive_mob_clear",      false);
        aggressiveItemClear     = getConfig().getBoolean("aggressive_item_clear",     false);
        reducedEntityCaps       = getConfig().getBoolean("reduced_entity_caps",       false);
        disableBreedingThrottle = getConfig().getBoolean("disable_breeding_throttle", false);
        entityCapMultiplier     = getConfig().getDouble ("entity_cap_multiplier",     0.5);
        reducedDespawnSeconds   = getConfig().getInt   ("reduced_despawn_seconds",   60);

        // ── Resolve tracked world names dynamically ───────────────────────

        worldNames.clear();
        // World names come from the installed ResourceWorld's own config file, and only when that
        // plugin is loaded.
        Plugin rw = plugin.getServer().getPluginManager().getPlugin("ResourceWorld");
        if (rw != null) {
            File cfgFile = new File(rw.getDataFolder(), "config.yml");
            if (cfgFile.exists()) {
                // A failure partway through keeps any names already added. If none were added, the
                // fallbacks below apply.
                try {
                    FileConfiguration cfg = YamlConfiguration.loadConfiguration(cfgFile);
                    // Read both known keys defensively.
                    String name = cfg.getString("world-name");
                    // Names are stored lower-cased, so isResourceWorld matches world names
                    // regardless of case.
                    if (name != null && !name.isEmpty()) worldNames.add(name.toLowerCase());
                    // Also accept a list under "worlds"
                    for (String n : cfg.getStringList("worlds")) {
                        // Null and empty list entries are skipped, and duplicates collapse in the
                        // set.
                        if (n != null && !n.isEmpty()) worldNames.add(n.toLowerCase());
                    }
                } catch (Throwable ignored) {}
            }
        }

        // The fallback list replaces the discovered names instead of merging with them. It is used
        // only when discovery found nothing.
        List<String> fallback = getConfig().getStringList("fallback_names");
        if (worldNames.isEmpty()) {
            if (fallback != null && !fallback.isEmpty()) {
                for (String f : fallback) if (f != null && !f.isEmpty()) worldNames.add(f.toLowerCase());
            }
        }
        // The set is never empty after enable. With no discovered or fallback names,
        // "resource_world" is tracked.
        if (worldNames.isEmpty()) worldNames.add("resource_world");

    }

    @Override
    protected void onDisable() throws Exception {
        // After disable, isResourceWorld returns false for every world until the next enable.
        worldNames.clear();
    }

    // ── Public API ────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the given world is managed by ResourceWorld.
     *
     * @param world the Bukkit world to test (may be {@code null})
     */
    public boolean isResourceWorld(World world) {
        // A null world returns false. Otherwise the world's name is lower-cased to match the
        // stored entries.
        return world != null && worldNames.contains(world.getName().toLowerCase());
    }

    /** Returns an unmodifiable view of the tracked world names. */
    public Set<String> trackedNames() { return Collections.unmodifiableSet(worldNames); }

    public boolean aggressiveMobClear()      { return aggressiveMobClear; }
    public boolean aggressiveItemClear()     { return aggressiveItemClear; }
    public boolean reducedEntityCaps()       { return reducedEntityCaps; }
    public boolean disableBreedingThrottle() { return disableBreedingThrottle; }
    public double  entityCapMultiplier()     { return entityCapMultiplier; }
    public int     reducedDespawnSeconds()   { return reducedDespawnSeconds; }
}
