/*
 * Reads two boolean options from config, then requires a loaded "ModelEngine" plugin, throwing if
 * it is absent. It also offers isModelEntity, which tests an entity's Bukkit metadata rather than
 * calling into ModelEngine. The option getters and isModelEntity do not depend on enabling having
 * succeeded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class ModelEngineIntegration extends AbstractIntegration {
    
    public static final String ID = "modelengine";
    
    /**
     * Both start as true, so the getters report true before onEnable has read config.
     */
    private boolean skipInMobClear = true;
    private boolean skipFurnitureInEntityCulling = true;
    
    public ModelEngineIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "ModelEngine";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        this.skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        this.skipFurnitureInEntityCulling = getConfig().getBoolean("skip_furniture_in_entity_culling", true);
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("ModelEngine");
        if (p == null) {
            throw new Exception("ModelEngine not found");
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
    }
    
    public boolean skipInMobClear() {
        return skipInMobClear;
    }
    
    public boolean skipFurnitureInEntityCulling() {
        return skipFurnitureInEntityCulling;
    }
    
    public boolean isModelEntity(final Entity e) {
        // Only Bukkit metadata keys are checked: an entity carrying neither key is reported as not
        // a model part, and a null entity throws NullPointerException.
        return e.hasMetadata("ModelEnginePart") || e.hasMetadata("IsModelEnginePart");
    }
}
