/*
 * Decides whether an entity is a cosmetic, using an optional reflective API method first and then
 * a set of metadata keys. onEnable only tries to resolve that method and never fails when the
 * classes are missing, so detection falls back to metadata. onDisable clears the method, which
 * leaves metadata detection in place. The cosmetic_entity_exclusion flag is exposed for callers.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;

public final class MagicCosmeticsIntegration extends AbstractIntegration {
    public static final String ID = "magiccosmetics";
    /**
     * Null when no API class or no matching method was found; isCosmeticEntity then uses metadata
     * only.
     */
    private Method isCosmeticEntityMethod;

    /**
     * An entity counts as cosmetic if any of these keys carries a value whose asBoolean() is true.
     */
    private static final String[] COSMETIC_META_KEYS = {
            "MagicCosmetic", "magic-cosmetic", "magiccosmetics"
    };

    /**
     * Tried in order, and the first class that loads is the only one used.
     */
    private static final String[] API_CLASS_NAMES = {
            "io.github.zekerzhayard.magiccosmetics.api.MagicCosmeticsAPI",
            "io.github.zekerzhayard.magiccosmetics.MagicCosmetics",
            "me.x1agy.magiccosmetics.api.MagicCosmeticsAPI",
            "me.x1agy.magiccosmetics.MagicCosmetics"
    };

    private volatile boolean cosmeticEntityExclusion = true;

    public MagicCosmeticsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "MagicCosmetics"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.cosmeticEntityExclusion = getConfig().getBoolean("cosmetic_entity_exclusion", true);

        // Use the first API class found; the method lookup is optional
        boolean mainClassFound = false;
        for (String cls : API_CLASS_NAMES) {
            try {
                Class<?> apiCls = Class.forName(cls);
                mainClassFound = true;
                debug("Resolved MagicCosmetics class: " + cls);
                // These candidate names are tried in order, and each must take a single Entity
                // parameter.
                for (String methodName : new String[]{"isCosmeticEntity", "isCosmetic", "isCosmeticsEntity"}) {
                    try {
                        this.isCosmeticEntityMethod = apiCls.getMethod(methodName, Entity.class);
                        debug("Resolved MagicCosmetics API method: " + methodName);
                        break;
                    } catch (NoSuchMethodException ignored) {}
                }
                // The loop stops at the first class that loads even if none of its methods
                // matched, so later class names are never tried.
                break;
            } catch (ClassNotFoundException ignored) {}
        }

        if (!mainClassFound) {
            debug("No MagicCosmetics API class found; will rely on metadata key detection");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        isCosmeticEntityMethod = null;
    }

    public boolean isCosmeticEntity(Entity entity) {
        if (entity == null) return false;
        if (isCosmeticEntityMethod != null) {
            try {
                // Invoked with a null receiver, so only a static method works; an instance method
                // throws, the error is caught, and detection falls through to metadata.
                Object result = isCosmeticEntityMethod.invoke(null, entity);
                // A false or non-Boolean result does not end the check; metadata can still mark
                // the entity as cosmetic.
                if (result instanceof Boolean && (Boolean) result) return true;
            } catch (Throwable ignored) {}
        }
        for (String key : COSMETIC_META_KEYS) {
            try {
                for (MetadataValue mv : entity.getMetadata(key)) {
                    // Any single true value under any key is enough.
                    if (mv.asBoolean()) return true;
                }
            } catch (Throwable ignored) {}
        }
        return false;
    }

    public boolean isCosmeticEntityExclusion() { return cosmeticEntityExclusion; }
}
