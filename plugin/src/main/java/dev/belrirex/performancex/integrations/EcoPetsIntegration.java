/*
 * Decides whether a Bukkit entity belongs to the pet plugin, and exposes two config values.
 * onEnable reads config, requires the plugin to be registered, and looks up getPetsManager on it
 * by reflection. On the manager that method returns, it then looks for getActivePet(Player),
 * falling back to getPet(Player). isPetEntity checks the entity's runtime class package first.
 * Only when both methods were found does it ask the manager for each online player's pet and
 * compare it to the entity. onDisable clears the handle and both methods, after which isPetEntity
 * returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class EcoPetsIntegration extends AbstractIntegration {

    public static final String ID = "ecopets";
    private static final String ECO_PETS_PACKAGE = "com.willfp.ecopets";

    private Object ecoPetsPlugin;
    private Method getPetsManager;
    private Method getActivePet;
    private boolean protectPetEntities = true;
    private int petEntityProtectionRadius = 4;

    public EcoPetsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoPets"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "ecopets");
        protectPetEntities = getConfig().getBoolean("protect_pet_entities", true);
        petEntityProtectionRadius = v.positiveInt("pet_entity_protection_radius", getConfig().getInt("pet_entity_protection_radius", 4), 4);

        var pm = plugin.getServer().getPluginManager();
        Plugin epPlugin = pm.getPlugin("EcoPets");
        if (epPlugin == null) {
            throw new Exception("EcoPets plugin not found");
        }
        this.ecoPetsPlugin = epPlugin;

        Class<?> epCls = epPlugin.getClass();
        try {
            getPetsManager = epCls.getMethod("getPetsManager");
        } catch (NoSuchMethodException ignored) {
            getPetsManager = null;
        }

        // The manager is fetched here only to learn its class; isPetEntity fetches it again on
        // every call because the manager object is not kept.
        if (getPetsManager != null) {
            // Unlike the method lookups, this invoke is not wrapped in a catch, so an exception
            // thrown by the pet plugin escapes onEnable.
            Object manager = getPetsManager.invoke(ecoPetsPlugin);
            if (manager != null) {
                try {
                    getActivePet = manager.getClass().getMethod("getActivePet", Player.class);
                } catch (NoSuchMethodException ignored) {
                    try {
                        getActivePet = manager.getClass().getMethod("getPet", Player.class);
                    } catch (NoSuchMethodException ignored2) {
                    }
                }
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ecoPetsPlugin = null;
        getPetsManager = null;
        getActivePet = null;
    }

    public boolean isPetEntity(Entity entity) {
        if (entity == null || ecoPetsPlugin == null) return false;

        // Cheap test first: an entity whose implementation class lives under the pet plugin's
        // package counts as a pet without any reflective call.
        if (entity.getClass().getName().startsWith(ECO_PETS_PACKAGE)) return true;

        if (getPetsManager != null && getActivePet != null) {
            try {
                Object manager = getPetsManager.invoke(ecoPetsPlugin);
                if (manager == null) return false;
                // Costs one reflective call per online player; with 50 players and an entity that
                // is no one's pet, 50 invocations run before the method returns false.
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    Object pet = getActivePet.invoke(manager, player);
                    if (pet instanceof Entity e && e.equals(entity)) return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public boolean protectPetEntities()        { return protectPetEntities; }
    public int     petEntityProtectionRadius() { return petEntityProtectionRadius; }
}
