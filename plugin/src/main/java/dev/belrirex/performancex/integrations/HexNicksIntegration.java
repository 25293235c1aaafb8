/*
 * Recognises nickname display entities by a persistent-data string key or by a metadata marker,
 * after onEnable has confirmed the plugin is loaded and stored a reflective handle to it. The
 * handle also acts as the on switch: isNickEntity answers false while it is null, which is the
 * case before enable and after onDisable. A separate config flag is exposed so that callers can
 * decide whether to apply the exclusion at all.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Integration with HexNicks.
 *
 * HexNicks creates display entities holding nickname text. These entities
 * can be recognised so that they are excluded from cleanup and culling.
 */
public final class HexNicksIntegration extends AbstractIntegration {

    public static final String ID = "hexnicks";

    private Object hexNicksInstance;
    /**
     * Volatile so that the value read in onEnable is visible to callers on other threads; it stays
     * true until the config is read.
     */
    private volatile boolean nickEntityExclusion = true;

    public HexNicksIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "HexNicks"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        nickEntityExclusion = getConfig().getBoolean("nick_entity_exclusion", true);

        Plugin hnPlugin = plugin.getServer().getPluginManager().getPlugin("HexNicks");
        if (hnPlugin == null) {
            throw new Exception("HexNicks plugin not found");
        }

        try {
            Class<?> hnClass = Class.forName("me.lifthill.hexnicks.HexNicks");
            // A static getInstance is preferred; any failure, including a missing class or method,
            // falls back to the loaded plugin object.
            hexNicksInstance = hnClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            hexNicksInstance = hnPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Nulling the handle makes every later isNickEntity call return false until the next
        // enable.
        hexNicksInstance = null;
    }

    /**
     * Checks whether a given entity is a HexNicks display entity.
     * Checks the HexNicks persistent data key and the display metadata key.
     */
    public boolean isNickEntity(Entity entity) {
        if (entity == null) return false;
        
        try {
            if (hexNicksInstance != null) {
                // A fresh key with the fixed namespace and path is built on each call; only a
                // STRING value under it counts, so a value of another type is not a match.
                NamespacedKey key = new NamespacedKey("hexnicks", "nick");
                PersistentDataContainer pdc = entity.getPersistentDataContainer();
                if (pdc.has(key, PersistentDataType.STRING)) {
                    return true;
                }
                // The metadata marker is checked only for presence; its values are not read.
                if (entity.hasMetadata("hexnicks_display")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        // Reached when the handle is null, when neither marker is present, or when a check threw
        // and its error was swallowed.
        return false;
    }

    public boolean isNickEntityExclusion() { return nickEntityExclusion; }
}
