/*
 * Resolves a handle to the AuraSkills API at enable time and uses it through reflection to ask
 * whether any player within 8 blocks of a location has an ability active. onEnable must run before
 * hasActiveAbilityPlayerNearby, because a null handle makes the probe return false; onDisable
 * clears the handle again. Two other getters expose a configured throttle flag and a fixed 5000 ms
 * value.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class AuraSkillsIntegration extends AbstractIntegration {

    public static final String ID = "auraskills";

    /**
     * Holds either the object returned by AuraSkillsApi.get() or, if that reflective call fails,
     * the plugin instance itself.
     */
    private Object auraSkillsApi;
    /**
     * Starts as true, so callers that read it before onEnable get the same value as the
     * configuration default.
     */
    private volatile boolean throttleAuraScanOnLag = true;

    public AuraSkillsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AuraSkills";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        throttleAuraScanOnLag = getConfig().getBoolean("throttle_aura_scan_on_lag", true);
        Plugin asPlugin = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (asPlugin == null) {
            throw new Exception("AuraSkills plugin not found");
        }
        try {
            // Loaded by name so this class can load even when the AuraSkills API is not on the
            // classpath.
            Class<?> api = Class.forName("dev.aurelium.auraskills.api.AuraSkillsApi");
            Method get = api.getMethod("get");
            auraSkillsApi = get.invoke(null);
        } catch (Throwable ignored) {
            // Any failure, such as a missing class or method, falls back to the plugin object, and
            // the later getUser lookup then runs against that object instead.
            auraSkillsApi = asPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        auraSkillsApi = null;
    }

    public boolean isThrottleAuraScanOnLag() {
        return throttleAuraScanOnLag;
    }

    public long abilityItemDespawnExtendMs() {
        return 5000L;
    }

    public boolean hasActiveAbilityPlayerNearby(Location location) {
        if (auraSkillsApi == null || location == null) {
            return false;
        }
        try {
            for (Player p : location.getWorld().getPlayers()) {
                // 64.0 is a squared distance, so only players within 8 blocks count. For example,
                // a player 9 blocks away gives 81 and is skipped.
                if (p.getLocation().distanceSquared(location) > 64.0D) {
                    continue;
                }
                // getUser is looked up again for each nearby player, on the runtime class of
                // whichever handle onEnable stored.
                Object user = auraSkillsApi.getClass().getMethod("getUser", UUID.class)
                        .invoke(auraSkillsApi, p.getUniqueId());
                if (user == null) {
                    continue;
                }
                // The first player reporting true ends the search. A null or false result moves on
                // to the next player.
                Boolean active = (Boolean) user.getClass().getMethod("isAbilityActive").invoke(user);
                if (Boolean.TRUE.equals(active)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Any reflective or cast failure gives false, even if a later player would have
            // matched. A location with no world also ends here through the resulting
            // NullPointerException.
            return false;
        }
        return false;
    }
}
