/*
 * Checks at enable time that a plugin named KingdomsX is loaded, and exposes one config switch,
 * protect_kingdom_entities (default true), read before that check. The integration performs no
 * entity checks itself; callers read the flag and act on it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class KingdomsXIntegration extends AbstractIntegration {

    public static final String ID = "kingdomsx";

    /**
     * Volatile so the value set during enable is visible to readers on other threads; it is false
     * until onEnable runs.
     */
    private volatile boolean protectKingdomEntities;

    public KingdomsXIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "KingdomsX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.protectKingdomEntities = getConfig().getBoolean("protect_kingdom_entities", true);

        final Plugin target = this.plugin.getServer().getPluginManager().getPlugin("KingdomsX");
        if (target == null) {
            throw new Exception("KingdomsX plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no state to clear
    }

    public boolean protectKingdomEntities() {
        return this.protectKingdomEntities;
    }
}
