package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция Cull-Less Leaves.
 */
public final class CullLessLeafForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "culllessleaf";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CullLessLeafForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "culllessleaf";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("com.dorianpb.cll.CullLessLeaf");
        // A non-null section is read with the relative key; otherwise the global
        // "integrations.culllessleaf.enabled" key applies. An absent key counts as true, and the
        // class check above throws if the mod is missing.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.culllessleaf.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // isLoaded reports false from here until the next tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
