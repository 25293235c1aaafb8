/*
 * Finds a mob mod's base entity class by trying candidate names in order, then answers through
 * reflection whether an object is one of its mobs and whether it is a familiar. The protect flag
 * gates only isFamiliar; disable drops the cached class so both queries return false afterward.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.lang.reflect.Method;

/**
 * Compatibility bridge for Lycanites Mobs familiar protection under lag.
 */
public final class LycanitesMobsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "lycanitesmobs";

    private boolean protectFamiliars = true;
    /**
     * Null until a candidate loads; both queries treat null as not enabled and return false.
     */
    private Class<?> lycanitesEntityClass;

    public LycanitesMobsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig integrationCfg = integrationConfig();
        // A null section or a section missing the key gives true.
        protectFamiliars = integrationCfg == null || integrationCfg.getBoolean("protect_familiars", true);

        String[] candidates = new String[] {
                "com.lycanitesmobs.core.entity.BaseCreatureEntity",
                "lycanitesmobs.core.entity.BaseCreatureEntity",
        };

        // The first match wins, and break stops later candidates from replacing it.
        for (String className : candidates) {
            try {
                lycanitesEntityClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }

        // Throws the same exception type a plain Class.forName would when no candidate loaded.
        if (lycanitesEntityClass == null) {
            throw new ClassNotFoundException("Lycanites Mobs entity class not found");
        }
    }

    @Override
    public void disable() {
        super.disable();
        lycanitesEntityClass = null;
    }

    public boolean isFamiliar(Object entity) {
        if (!protectFamiliars || entity == null || lycanitesEntityClass == null) {
            return false;
        }
        try {
            // The method is looked up on every call. Any failure, such as a missing method, an
            // entity of another class, or a null result that cannot unbox, is caught and reported
            // as false.
            Method isFamiliar = lycanitesEntityClass.getMethod("isFamiliar");
            return (Boolean) isFamiliar.invoke(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isLycanitesMob(Object entity) {
        // isInstance also accepts subclasses of the loaded base class.
        return entity != null && lycanitesEntityClass != null && lycanitesEntityClass.isInstance(entity);
    }
}
