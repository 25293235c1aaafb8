/*
 * Probes for the Decorative Blocks entry class, then reads the enabled flag and whether decoration
 * tiles are excluded. Both are exposed through getters, and disable clears both before handing
 * over to the base class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DecorativeBlocksForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "decorative_blocks";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false, but the config default is true, so a successful enable with no key set turns
     * it on.
     */
    private boolean excludeDecorationTiles = false;

    public DecorativeBlocksForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "decorative_blocks"; }

    @Override
    public void tryEnable() throws Throwable {
        // The probe comes before the config reads, so a missing class leaves both fields
        // untouched.
        Class.forName("com.lilypuree.decorativeblocks.DecorativeBlocks");
        ForgeConfig sectionConfig = integrationConfig();
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.decorative_blocks.enabled", true);
        excludeDecorationTiles = sectionConfig != null
            ? sectionConfig.getBoolean("exclude_decoration_tiles", true)
            : config.getBoolean("integrations.decorative_blocks.exclude_decoration_tiles", true);
    }

    @Override
    public void disable() {
        // The fields are cleared before super.disable(), unlike the other integrations, which
        // reset after it.
        loaded = false;
        excludeDecorationTiles = false;
        super.disable();
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean excludeDecorationTiles() {
        return this.excludeDecorationTiles;
    }

}
