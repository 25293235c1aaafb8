/*
 * Gates one mod integration: tryEnable probes for the mod's main class and then reads an enabled
 * flag, isLoaded reports that flag, and disable runs the base class's teardown before clearing it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FramedBlocksForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "framedblocks";

    private boolean loaded = false;

    public FramedBlocksForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // The probe runs before the flag is read. If the class is missing, ClassNotFoundException
        // leaves tryEnable and loaded keeps its prior value.
        Class.forName("xfacthd.framedblocks.FramedBlocks");
        // The section config wins, and the global key is read only when ic is null.
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.framedblocks.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
