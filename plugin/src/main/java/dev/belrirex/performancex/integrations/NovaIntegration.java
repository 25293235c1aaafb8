package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataType;

/**
 * Nova custom furniture API integration. Detects Nova furniture entities
 * through the reflected Nova API, falling back to a PDC key check.
 */
public final class NovaIntegration extends AbstractIntegration {

    public static final String ID = "nova";

    /**
     * Nova.INSTANCE singleton; while it is null, isNovaEntity returns false without trying the PDC
     * check either.
     */
    private Object novaAPI;
    /** Nova's isNovaEntity(Entity) dispatch. */
    private Method isNovaEntity;

    private boolean protectFurnitureEntities;
    private boolean protectCustomBlocks;
    /**
     * Null until onEnable runs; onDisable leaves all three settings at their last loaded values.
     */
    private List<String> whitelistItemNamespaces;

    public NovaIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Nova"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectFurnitureEntities = getConfig().getBoolean("protect_furniture_entities", true);
        protectCustomBlocks = getConfig().getBoolean("protect_custom_blocks", true);
        whitelistItemNamespaces = getConfig().getStringList("whitelist_item_namespaces");

        // Nova exposes a single entry object: xyz.xenondevs.nova.Nova
        Class<?> novaCls = Class.forName("xyz.xenondevs.nova.Nova");
        // A missing INSTANCE field throws here and aborts onEnable.
        novaAPI = novaCls.getField("INSTANCE").get(null);

        // Resolve the first isNova* method taking a single Entity; the PDC
        // check in isNovaEntity covers the case where none is found.
        for (Method m : novaAPI.getClass().getMethods()) {
            // Substring match, so any public method, inherited ones included, whose name contains
            // "isNova" qualifies; getMethods has no fixed order, so with several candidates the
            // choice may vary.
            if (m.getName().contains("isNova") && m.getParameterCount() == 1
                    && Entity.class.isAssignableFrom(m.getParameterTypes()[0])) {
                isNovaEntity = m;
                break;
            }
        }

        debug("Nova API reflected. isNovaEntity=" + (isNovaEntity != null));
    }

    @Override
    protected void onDisable() throws Exception {
        novaAPI = null;
        isNovaEntity = null;
    }

    /**
     * Check whether an entity is a Nova furniture display. Falls back to PDC
     * tag detection if the API dispatch is unavailable.
     */
    public boolean isNovaEntity(Entity entity) {
        // Turning protect_furniture_entities off makes every entity report as non-Nova, so the
        // flag gates detection itself.
        if (!protectFurnitureEntities || entity == null || novaAPI == null) return false;

        if (isNovaEntity != null) {
            try {
                // A non-Boolean result returns false at once; only a thrown exception falls
                // through to the PDC check.
                Object result = isNovaEntity.invoke(novaAPI, entity);
                return result instanceof Boolean && (Boolean) result;
            } catch (Throwable ignored) { /* fall through to PDC check */ }
        }

        // Best-effort PDC check for the "nova:tileentity" key
        try {
            NamespacedKey key = new NamespacedKey("nova", "tileentity");
            // Only a STRING value stored under nova:tileentity counts as a match.
            return entity.getPersistentDataContainer()
                    .has(key, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean protectFurnitureEntities() { return protectFurnitureEntities; }
    public boolean protectCustomBlocks() { return protectCustomBlocks; }
    public List<String> whitelistItemNamespaces() { return whitelistItemNamespaces; }
}
