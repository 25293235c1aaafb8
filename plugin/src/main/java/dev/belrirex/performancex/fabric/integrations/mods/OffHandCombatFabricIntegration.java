/*
 * Enables only when pl.floreks.offhandcombat.OffHandCombat loads, and exposes a protection flag
 * read from this integration's config in tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class OffHandCombatFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "offhandcombat";

    /**
     * Starts true, so the getter reports protection even before tryEnable runs; volatile makes
     * later writes visible across threads.
     */
    private volatile boolean protectCombatSwingEntities = true;

    public OffHandCombatFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = this.integrationConfig();
        // No integration config gives true; otherwise the key is read with true as default. Set
        // before the class check, so it persists when loading fails.
        this.protectCombatSwingEntities = ic == null || ic.getBoolean("protect_combat_swing_entities", true);
        Class.forName("pl.floreks.offhandcombat.OffHandCombat");
    }

    public boolean protectCombatSwingEntities() {
        return protectCombatSwingEntities;
    }
}
