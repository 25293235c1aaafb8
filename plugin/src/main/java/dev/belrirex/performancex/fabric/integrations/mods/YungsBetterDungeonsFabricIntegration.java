/*
 * Presence-only integration: enabling consists of one Class.forName call and stores no result.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class YungsBetterDungeonsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "yungsbetterdungeons_fab";
    public YungsBetterDungeonsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // The fully qualified name must match exactly, and a missing class throws out of
        // tryEnable.
        Class.forName("com.yungnickyoung.minecraft.yungsbetterdungeons.YungsBetterDungeons");
    }
}
