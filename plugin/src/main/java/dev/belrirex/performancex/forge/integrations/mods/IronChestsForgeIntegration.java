/*
 * Decides whether a tile entity counts as a chest from the mod and so is shielded from the tile
 * throttler. tryEnable reads the protect flag and an optional list of type names. It then loads
 * the mod's class under one package name and falls back to a second. isTileEntityProtected returns
 * true only when the flag is on and that class was found, matching the name either against the set
 * or, when the set is empty, by substring.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IronChestsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ironchest";
    
    private final ForgeConfig config;
    private boolean protectFromTileThrottler = true;
    private Set<String> protectedTypes = new HashSet<>();
    private Class<?> ironChestClass;

    public IronChestsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "ironchest";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationSection = integrationConfig();
        protectFromTileThrottler = integrationSection != null 
            ? integrationSection.getBoolean("protect_from_tile_throttler", true)
            : config.getBoolean("integrations.ironchest.protect_from_tile_throttler", true);
        
        // protected_types has no fallback to the root config. Without a section the set stays
        // empty, and the substring rule applies.
        if (integrationSection != null) {
            List<String> types = integrationSection.getStringList("protected_types");
            if (types != null && !types.isEmpty()) {
                protectedTypes.addAll(types);
            }
        }
        try {
            ironChestClass = Class.forName("com.progwml6.ironchest.IronChests");
        } catch (ClassNotFoundException e) {
            ironChestClass = Class.forName("net.progwml6.ironchest.IronChests");
        }
    }
    
    @Override
    public void disable() {
        super.disable();
        ironChestClass = null;
        protectedTypes.clear();
    }
    
    public boolean protectFromTileThrottler() {
        return protectFromTileThrottler;
    }
    
    public Set<String> protectedTypes() {
        return Collections.unmodifiableSet(protectedTypes);
    }
    
    public boolean shouldProtectTileEntities() {
        return protectFromTileThrottler && ironChestClass != null;
    }
    
    public boolean isTileEntityProtected(String tileEntityClassName) {
        if (!protectFromTileThrottler || ironChestClass == null) {
            return false;
        }
        if (protectedTypes.isEmpty()) {
            // With an empty set, a name such as a.b.ironchest.GoldChestTile matches. Once types
            // are configured, only exact full names in the set match.
            return tileEntityClassName.contains("ironchest");
        }
        return protectedTypes.contains(tileEntityClassName);
    }
}
