/*
 * Checks through reflection whether a player is banned in AdvancedBan. It also exposes two config
 * values: whether to skip entity scans for banned players, and a ban-check cooldown. onEnable
 * loads the AdvancedBan main class, which throws if absent, then resolves getPlugin,
 * getPunishmentManager and isBanned(String). A failure in that chain is only logged at fine level;
 * onEnable then returns normally and isBanned answers false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public final class AdvancedBanIntegration extends AbstractIntegration {

    public static final String ID = "advancedban";

    private Object punishmentManager;
    private Method isBannedMethod;
    private volatile boolean skipEntityScanForBanned;
    private volatile int banCheckCooldownMs;

    public AdvancedBanIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "AdvancedBan"; }

    @Override
    protected void onEnable() throws Exception {
        skipEntityScanForBanned = getConfig().getBoolean("skip_entity_scan_for_banned", false);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The cooldown is passed through ConfigValidator, with 5000 ms as the fallback.
        banCheckCooldownMs = v.positiveInt("ban_check_cooldown_ms",
                getConfig().getInt("ban_check_cooldown_ms", 5000), 5000);

        Class<?> mainClass = Class.forName("me.leoko.advancedban.AdvancedBan");
        try {
            Method getPlugin = mainClass.getMethod("getPlugin");
            Object instance = getPlugin.invoke(null);
            Method getPM = instance.getClass().getMethod("getPunishmentManager");
            punishmentManager = getPM.invoke(instance);
            isBannedMethod = punishmentManager.getClass().getMethod("isBanned", String.class);
        } catch (Throwable t) {
            plugin.getLogger().fine("[" + id() + "] PunishmentManager resolution failed: " + t.getMessage());
        }
    }

    @Override
    protected void onDisable() throws Exception {
        punishmentManager = null;
        isBannedMethod = null;
    }

    public boolean isBanned(Player player) {
        // Both reflective handles must be present; they are null if resolution failed in onEnable
        // or after onDisable.
        if (player == null || punishmentManager == null || isBannedMethod == null) return false;
        try {
            // The lookup is by player name, not UUID. A null or non-Boolean result counts as not
            // banned.
            Object result = isBannedMethod.invoke(punishmentManager, player.getName());
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) { return false; }
    }

    public boolean isSkipEntityScanForBanned() { return skipEntityScanForBanned; }
    public int getBanCheckCooldownMs() { return banCheckCooldownMs; }
}
