/*
 * Marks MCPets support as active only when the MCPets plugin is loaded, and exposes the
 * protect_pet_entities setting (default true) to other code through protectPetEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with MCPets.
 *
 * <p>Configuration (config.yml → mcpets):</p>
 * <pre>
 * mcpets:
 *   enabled: true
 *   protect_pet_entities: true
 * </pre>
 */
public final class MCPetsIntegration extends AbstractIntegration {
    public static final String ID = "mcpets";

    private volatile boolean protectPetEntities;

    public MCPetsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MCPets"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is set even when onEnable then throws.
        this.protectPetEntities = getConfig().getBoolean("protect_pet_entities", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MCPets");
        if (target == null) {
            throw new Exception("MCPets plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * This returns false until onEnable has run, because the field starts at its default value.
     */
    public boolean protectPetEntities() { return protectPetEntities; }
}
