package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Defaults: protect_spell_projectiles: true
 *
 */
public final class SpellEngineFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "spell_engine";

    //  Configurable fields
    private volatile boolean protectSpellProjectiles = false;

    public SpellEngineFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Read config values before confirming presence
        FabricConfig ic = integrationConfig();
        // Stored before the class check, so the value survives a failed lookup. Without an
        // integration section it is true, and the global config is not read.
        this.protectSpellProjectiles =
                ic != null ? ic.getBoolean("protect_spell_projectiles", true) : true;

        // Abort cleanly if Spell Engine is not on the classpath
        Class.forName("net.spell_engine.SpellEngineMod");
    }

    /**
     * Backed by a volatile field, so readers on other threads see the value tryEnable last wrote.
     */
    public boolean protectSpellProjectiles() {
        return protectSpellProjectiles;
    }
}
