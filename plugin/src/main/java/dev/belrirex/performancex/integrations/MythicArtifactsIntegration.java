package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/**
 * Integration with MythicArtifacts — handles detection of artifact entities
 * and exposes the artifact protection settings.
 */
public class MythicArtifactsIntegration extends AbstractIntegration {

    public static final String ID = "mythicartifacts";

    private volatile boolean protectArtifactItems = true;
    private volatile boolean skipInItemClear = true;
    /**
     * Only enable sets this flag and only disable clears it. The two config flags keep their last
     * values after disable.
     */
    private volatile boolean pluginPresent = false;

    public MythicArtifactsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "MythicArtifacts";
    }

    @Override
    protected void onEnable() throws Exception {
        protectArtifactItems = getConfig().getBoolean("protect_artifact_items", true);
        skipInItemClear = getConfig().getBoolean("skip_in_item_clear", true);

        // Detect the MythicArtifacts API classes via reflection
        // Try multiple possible class names for the MythicArtifacts plugin
        boolean found = false;
        // Only whether a class loads matters. The first name that loads ends the search.
        String[] candidates = {
            "io.lumine.artifacts.MythicArtifacts",
            "net.playavalon.mythicartifacts.MythicArtifacts"
        };
        for (String candidate : candidates) {
            try {
                Class.forName(candidate);
                found = true;
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }

        // Fallback: check the plugin manager directly
        if (!found) {
            // This uses the static Bukkit accessor. Inside this block the local name shadows the
            // plugin field.
            Plugin plugin = Bukkit.getPluginManager().getPlugin("MythicArtifacts");
            if (plugin != null) {
                found = true;
            }
        }

        // A missing plugin does not throw here. Enable still succeeds, and absence is recorded
        // only in this flag.
        pluginPresent = found;
    }

    @Override
    protected void onDisable() throws Exception {
        pluginPresent = false;
    }

    /**
     * Returns true if the given entity is a MythicArtifacts entity.
     * Checks for the MythicArtifacts PersistentDataContainer namespace.
     */
    public boolean isArtifactEntity(Entity entity) {
        // A null entity throws inside the try and is reported as false by the catch.
        try {
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                String ns = key.getNamespace();
                // Both spellings of the namespace are accepted.
                if (ns.equals("mythicartifacts") || ns.equals("mythic_artifacts")) {
                    return true;
                }
            }
            // Fallback: check for entity class name patterns related to artifacts
            String className = entity.getClass().getName();
            // This checks the entity's runtime class name regardless of case. Any class name
            // containing "artifact" matches even without PDC keys.
            if (className.toLowerCase().contains("artifact")) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Returns true if artifact items should be protected from clearing. */
    public boolean isProtectArtifactItems() {
        try {
            return protectArtifactItems;
        } catch (Throwable t) {
            return true;
        }
    }

    /** Returns true if artifact items should be skipped during item clear. */
    public boolean isSkipInItemClear() {
        try {
            return skipInItemClear;
        } catch (Throwable t) {
            return true;
        }
    }

    /** Returns true if the MythicArtifacts plugin was detected. */
    public boolean isPluginPresent() {
        try {
            return pluginPresent;
        } catch (Throwable t) {
            return false;
        }
    }
}
