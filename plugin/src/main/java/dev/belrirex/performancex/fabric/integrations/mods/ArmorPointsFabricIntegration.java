package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * PerformanceX — ArmorPoints (Fabric) integration.
 *
 * <p>Reads whether armour display entities should be skipped (default
 * {@code true}).</p>
 */
public final class ArmorPointsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "armorpoints";

    /**
     * Reads false until tryEnable runs.
     */
    private volatile boolean skipArmorDisplayEntities = false;

    public ArmorPointsFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // No section means true, the same as the key default.
        skipArmorDisplayEntities = ic != null
                ? ic.getBoolean("skip_armor_display_entities", true) : true;
        // Probed after the flag is set, so a missing mod still leaves the configured value in
        // place.
        Class.forName("dev.tr7zw.armorpoints.ArmorPoints");
    }

    /**
     * @return {@code true} when armour display entities should be skipped.
     */
    public boolean skipArmorDisplayEntities() { return skipArmorDisplayEntities; }
}
