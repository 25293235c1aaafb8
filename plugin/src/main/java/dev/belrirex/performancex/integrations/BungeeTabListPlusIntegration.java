/*
 * Decides whether an entity carries any persistent-data key in the "bungeetablistplus" namespace.
 * onEnable reads an exclusion flag and then tries each known main-class name until one loads. That
 * loaded class acts only as an enabled marker: isTabEntity returns false while it is null, and
 * onDisable clears it. The check itself looks only at the entity's persistent data container and
 * never calls into the loaded class.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;

/**
 * Integration: BungeeTabListPlus
 *
 * Detects entities tagged with the BungeeTabListPlus PDC namespace.
 */

public final class BungeeTabListPlusIntegration extends AbstractIntegration {

    public static final String ID = "bungeetablistplus";

    /**
     * Compared against each key's namespace with equals, so the match is exact and whole.
     */
    private static final String PDC_NAMESPACE = "bungeetablistplus";

    /**
     * The main class that loaded during enable. It serves only as a marker that enable succeeded.
     */
    private Class<?> btlpClass;

    /**
     * Starts as true, so the accessor reports exclusion even before onEnable runs.
     */
    private volatile boolean tabEntityExclusion = true;

    public BungeeTabListPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BungeeTabListPlus"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        tabEntityExclusion = getConfig().getBoolean("tab_entity_exclusion", true);

        // Try each known main-class name until one loads.
        String[] candidates = {
            "codecrafter47.bungeetablistplus.BungeeTabListPlus",
            "com.github.almightyalpaca.bungeetablistplus.BungeeTabListPlus"
        };
        // The names are tried in array order, and break stops at the first one that loads, so a
        // later name is tried only when the earlier ones are not on the classpath.
        for (String c : candidates) {
            try { btlpClass = Class.forName(c); break; }
            catch (ClassNotFoundException ignored) { /* try next */ }
        }
        // Reached only when every candidate threw ClassNotFoundException and none was assigned.
        if (btlpClass == null) throw new Exception("BungeeTabListPlus class not found (tried codecrafter47 and almightyalpaca builds)");
    }

    @Override protected void onDisable() throws Exception {
        btlpClass = null;
    }

    /** Returns true if the entity is tagged with the BungeeTabListPlus PDC namespace. */
    public boolean isTabEntity(Entity entity) {
        // A null entity or an integration that is not enabled gives false without touching
        // persistent data.
        if (entity == null || btlpClass == null) return false;
        try {
            var pdc = entity.getPersistentDataContainer();
            // Scans every key and returns on the first match in the namespace, whatever the key's
            // own name. For example, a key whose namespace is "bungeetablistplus" matches.
            for (var key : pdc.getKeys()) {
                if (PDC_NAMESPACE.equals(key.getNamespace())) {
                    return true;
                }
            }
        } catch (Throwable ignored) { }
        // Also returned when reading the container throws, so an error counts as "not a tab
        // entity".
        return false;
    }

    public boolean isTabEntityExclusion() { return tabEntityExclusion; }
}
