/*
 * Reports whether a player is vanished by invoking PremiumVanish's static VanishAPI.isInvisible
 * through reflection. It also holds two config flags, exposed through getters. The main class must
 * load for onEnable to succeed, but the API method is optional. When the API method is missing, or
 * after onDisable nulls it, isVanished always answers false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public final class PremiumVanishIntegration extends AbstractIntegration {

    public static final String ID = "premiumvanish";

    /**
     * The field stays null if the API lookup fails and is nulled again by onDisable. isVanished
     * checks for null before each use.
     */
    private Method isInvisible;
    private volatile boolean syncWithSuperVanish = true;
    private volatile boolean skipVanishedEntities = true;

    public PremiumVanishIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "PremiumVanish"; }

    @Override
    protected void onEnable() throws Exception {
        // The flags are read before any class check, so they keep their values if onEnable throws.
        // onDisable does not reset them.
        syncWithSuperVanish = getConfig().getBoolean("sync_with_supervanish", true);
        skipVanishedEntities = getConfig().getBoolean("skip_vanished_entities", true);
        // This line can throw ClassNotFoundException out of onEnable. The API lookup below cannot,
        // because its failure is swallowed.
        Class.forName("de.myzelyam.premiumvanish.PremiumVanish");
        try {
            Class<?> vanishApiCls = Class.forName("de.myzelyam.premiumvanish.api.VanishAPI");
            isInvisible = vanishApiCls.getMethod("isInvisible", Player.class);
        } catch (Exception ignored) {
            // Without the API lookup, isVanished reports false.
        }
    }

    @Override
    protected void onDisable() throws Exception {
        isInvisible = null;
    }

    public boolean isVanished(Player player) {
        if (player == null || isInvisible == null) return false;
        try {
            // The method is static, so the receiver is null. Only a Boolean true counts as
            // vanished, and any exception thrown by invoke answers false.
            Object result = isInvisible.invoke(null, player);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isSyncWithSuperVanish() { return syncWithSuperVanish; }
    public boolean isSkipVanishedEntities() { return skipVanishedEntities; }
}
