/*
 * Gates the "morph" integration on one class lookup, then reads an enabled flag and a flag for
 * skipping morphed entities. The per-integration section is used when integrationConfig returns
 * one, else plugin-wide keys prefixed "integrations.morph.". disable clears both flags.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MorphForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "morph";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false. tryEnable's read defaults to true, so it becomes true whenever the class loads
     * and the key is unset.
     */
    private boolean skipMorphedEntities = false;

    public MorphForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "morph";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // The flags are assigned only when this class can be loaded.
        Class.forName("icyllis.modernui.forge.MFRegistry");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.morph.enabled", true);
        skipMorphedEntities = modConfig != null
                ? modConfig.getBoolean("skip_morphed_entities", true)
                : config.getBoolean("integrations.morph.skip_morphed_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        skipMorphedEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean skipMorphedEntities() {
        return skipMorphedEntities;
    }
}
