/*
 * Item Rarity module with the id item-rarity. Its enable step only calls requires with the
 * item-despawn module id, and its disable step does nothing.
 */
package dev.belrirex.performancex.modules.itemrarity;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;

/**
 * Item Rarity module. Currently only declares its dependency on the item-despawn module.
 */
public final class ItemRarityModule extends AbstractModule {

    public static final String ID = "item-rarity";

    public ItemRarityModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Item Rarity"; }

    @Override
    protected void onEnable() throws Exception {
        // This runs on every enable, so the requires call is made again each time the module is
        // re-enabled.
        requires("item-despawn");
    }

    @Override
    protected void onDisable() throws Exception {}
}
