/*
 * Recognises entities tagged by BetterTridents through Bukkit metadata and holds the
 * protect_trident_entities setting. onEnable reads the setting, requires a plugin named
 * BetterTridents, then tries several fully qualified class names and keeps the first one that
 * loads, leaving the field null when none does. isBetterTridentEntity checks only the entity's
 * metadata keys and does not consult that class.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;

public final class BetterTridentsIntegration extends AbstractIntegration {
    public static final String ID = "bettertridents";
    /**
     * Keys are tried in order and a match on any one is enough, so adding a key here widens what
     * counts as a BetterTridents entity.
     */
    private static final String[] KNOWN_METADATA_KEYS = {
        "BetterTridents", "bettertridents", "bt_trident", "BT_trident", "BetterTrident"
    };
    private boolean protectTridentEntities;
    private Class<?> betterTridentsClass;
    
    public BetterTridentsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String pluginName() {
        return "BetterTridents";
    }
    
    @Override
    protected void onEnable() throws Exception {
        protectTridentEntities = getConfig().getBoolean("protect_trident_entities", true);
        
        org.bukkit.plugin.Plugin betterTridents = plugin.getServer().getPluginManager()
            .getPlugin("BetterTridents");
        if (betterTridents == null) {
            throw new IllegalStateException("BetterTridents plugin not found");
        }
        
        String[] candidates = {
            "com.github.bettertridents.BetterTridents",
            "me.zombie_striker.bettertridents.BetterTridents",
            "dev.rosewood.bettertridents.BetterTridents",
            "nl.tabuu.bettertridents.BetterTridents"
        };
        
        // The first candidate class found on the classpath wins
        for (String candidate : candidates) {
            try {
                // Class.forName also initialises the class it finds; a ClassNotFoundException
                // moves on to the next name.
                betterTridentsClass = Class.forName(candidate);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
        betterTridentsClass = null;
    }
    
    public boolean isBetterTridentEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        
        // Any exception from a metadata lookup is treated as no match, so the method returns false
        // rather than throwing.
        try {
            for (String key : KNOWN_METADATA_KEYS) {
                if (entity.hasMetadata(key)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        
        return false;
    }
    
    public boolean isProtectTridentEntities() {
        return protectTridentEntities;
    }
}
