/*
 * Ties the integration framework to the ArmorEquip plugin and exposes one setting, whether
 * equipping is skipped under lag. Enabling reads that setting and then checks that ArmorEquip is
 * loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArmorEquipIntegration extends AbstractIntegration {

    public static final String ID = "armorequip";

    /**
     * Volatile because onEnable writes it and the getter may read it from other threads. It stays
     * false until onEnable runs.
     */
    private volatile boolean skipEquipOnLag;

    public ArmorEquipIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArmorEquip";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The setting is read before the presence check, so it holds the configured value even
        // when enabling then fails.
        skipEquipOnLag = getConfig().getBoolean("skip_equip_on_lag", true);

        final Plugin target = plugin.getServer().getPluginManager().getPlugin("ArmorEquip");
        if (target == null) throw new Exception("ArmorEquip plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipEquipOnLag() {
        return skipEquipOnLag;
    }
}
