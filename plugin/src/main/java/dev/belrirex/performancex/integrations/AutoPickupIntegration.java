package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.bukkit.entity.Player;

/**
 * AutoPickup integration.
 *
 * Responsibilities:
 *  - detect whether the AutoPickup plugin is installed (across known class names)
 *  - provide the {@link #isAutoPickupActive(org.bukkit.entity.Player)} probe
 *  - expose configuration knobs for coordination with item clearing
 *
 * Resolution strategy:
 *  - try the known AutoPickup class names, then fall back to the installed plugin's class
 *  - look up a static accessor ({@code getInstance()}) and a per-player probe method
 *  - fall back to player metadata when no probe method exists
 *  - degrade to {@code false} on all failures
 */
public final class AutoPickupIntegration extends AbstractIntegration {

    public static final String ID = "autopickup";

    private Class<?> autoPickupClass;
    private Method getInstance;
    private Method isPickingUpMethod;
    private boolean coordinateWithItemClear;
    private long autopickupItemClearDelayMs;

    private static final String[] CANDIDATE_CLASSES = new String[]{
            "me.mrCookieSlime.AutoPickup.AutoPickup",
            "com.jkantrell.autopickup.AutoPickup",
            "dev.rosewood.autopickup.AutoPickup",
            "net.advancedbukkit.autopickup.AutoPickup",
            "com.hm.autopickup.AutoPickup"
    };

    public AutoPickupIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "AutoPickup";
    }

    @Override
    protected void onEnable() throws Exception {
        coordinateWithItemClear = getConfig().getBoolean("coordinate_with_item_clear", true);

        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "autopickup");
        long delay = getConfig().getLong("autopickup_item_clear_delay_ms", 200L);
        // The configured delay goes through the validator, and 200 ms serves as both the config
        // default and the validator's fallback.
        autopickupItemClearDelayMs = v.positiveLong("autopickup_item_clear_delay_ms", delay, 200L);

        // The first class that loads wins, so the order of CANDIDATE_CLASSES sets precedence.
        // autoPickupClass stays null when none of them load.
        for (String candidate : CANDIDATE_CLASSES) {
            try {
                autoPickupClass = Class.forName(candidate);
                break;
            } catch (ClassNotFoundException ignored) {
                // try next candidate
            }
        }
        if (autoPickupClass == null) {
            org.bukkit.plugin.Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
            if (target == null) {
                throw new ClassNotFoundException("AutoPickup not found under any known class name");
            }
            // Fall back to using the plugin class itself to probe for a static or instance API.
            autoPickupClass = target.getClass();
        }

        // getInstance is optional. When it is absent, an instance probe method is later invoked on
        // the installed plugin object, and a static one is invoked directly.
        try {
            getInstance = autoPickupClass.getMethod("getInstance");
        } catch (NoSuchMethodException ignored) {
            getInstance = null;
        }

        // The first name with a single Player parameter wins. If none match, isPickingUpMethod
        // stays null and isAutoPickupActive falls back to player metadata.
        String[] probeNames = new String[]{"isPickingUp", "isAutoPickupActive", "isEnabled"};
        for (String name : probeNames) {
            try {
                isPickingUpMethod = autoPickupClass.getMethod(name, Player.class);
                break;
            } catch (NoSuchMethodException ignored) {
                // try next name
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // All three fields are cleared, so isAutoPickupActive returns false until the next enable
        // resolves them again.
        autoPickupClass = null;
        getInstance = null;
        isPickingUpMethod = null;
    }

    /**
     * Best-effort probe: returns {@code true} when AutoPickup reports the player
     * as active. Failures default to {@code false}.
     */
    public boolean isAutoPickupActive(Player player) {
        if (player == null || autoPickupClass == null) {
            return false;
        }
        try {
            Object instance = null;
            if (isPickingUpMethod == null) {
                // No probe method available — fall back to player metadata.
                return player.hasMetadata("autopickup") || player.hasMetadata("AutoPickup");
            }
            // A null instance, whether from a missing accessor or a null return, makes the probe
            // call static.
            if (getInstance != null) {
                instance = getInstance.invoke(null);
            } else if (!Modifier.isStatic(isPickingUpMethod.getModifiers())) {
                instance = plugin.getServer().getPluginManager().getPlugin(pluginName());
            }
            Object result = instance != null
                    ? isPickingUpMethod.invoke(instance, player)
                    : isPickingUpMethod.invoke(null, player);
            // Only Boolean.TRUE counts. A null or non-Boolean result reads as inactive.
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isCoordinateWithItemClear() {
        return coordinateWithItemClear;
    }

    public long getAutopickupItemClearDelayMs() {
        return autopickupItemClearDelayMs;
    }
}
