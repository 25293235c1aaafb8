/*
 * Grants and revokes timed check exemptions for players by calling the anti-cheat's API through
 * reflection. onEnable reads the config and resolves the API singleton and its add and remove
 * methods. exemptPlayer and unexemptPlayer need those resolved first and return silently
 * otherwise. exemptedPlayers records who currently holds a grant, and grantTokens ties each
 * scheduled expiry to the grant that created it. The two toggle getters let callers decide when to
 * exempt.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class VulcanIntegration extends AbstractIntegration {

    public static final String ID = "vulcan";

    private Method getVulcanApi;
    private Method addExemption;
    private Method removeExemption;
    private Object vulcanApi;

    /**
     * Players with a live grant; isExempted reads it, and exemptPlayer uses it to refuse a second
     * grant while one is active.
     */
    private final Set<UUID> exemptedPlayers = ConcurrentHashMap.newKeySet();

    /** Latest grant per player, so an expiry task only clears the grant that scheduled it. */
    private final ConcurrentHashMap<UUID, Object> grantTokens = new ConcurrentHashMap<>();

    private volatile boolean exemptOnViewDistanceChange = true;
    private volatile boolean exemptOnLagAction = true;
    private volatile long exemptDurationMs = 10_000L;
    private volatile String[] exemptChecks = new String[]{"speed", "fly", "timer", "phase"};

    public VulcanIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Vulcan";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        exemptOnViewDistanceChange = getConfig().getBoolean("exempt_on_view_distance_change", true);
        exemptOnLagAction = getConfig().getBoolean("exempt_on_lag_action", true);
        // The validator is given 10 000 ms as its fallback. The resulting value is both the
        // exemption length passed to the API and the basis of the expiry delay.
        exemptDurationMs = v.positiveLong("exempt_duration_ms",
                getConfig().getLong("exempt_duration_ms", 10_000L), 10_000L);
        List<String> checks = getConfig().getStringList("exempt_checks");
        // An empty or missing list keeps the current array, so the four default checks stay in
        // force until a non-empty list is configured.
        if (!checks.isEmpty()) exemptChecks = checks.toArray(new String[0]);

        // A lookup failure here propagates out of onEnable, and fields not yet assigned stay null.
        // A call whose reflective method is still null then returns early at its guard.
        Class<?> apiCls = Class.forName("me.frep.vulcan.api.VulcanAPI");
        getVulcanApi = apiCls.getMethod("getInstance");
        vulcanApi = getVulcanApi.invoke(null);
        addExemption = vulcanApi.getClass().getMethod("addExemption", Player.class, String.class, long.class);
        removeExemption = vulcanApi.getClass().getMethod("removeExemption", Player.class, String.class);
    }

    @Override
    protected void onDisable() throws Exception {
        getVulcanApi = null;
        addExemption = null;
        removeExemption = null;
        vulcanApi = null;
        exemptedPlayers.clear();
    }

    /**
     * Grants a temporary exemption to a player from all configured Vulcan checks.
     * The exemption automatically expires after exemptDurationMs.
     */
    public void exemptPlayer(Player player) {
        if (player == null || vulcanApi == null || addExemption == null) return;
        // A player who is already recorded is skipped, so a repeat call within the window neither
        // extends nor reapplies the exemption.
        if (exemptedPlayers.contains(player.getUniqueId())) return;
        try {
            for (String check : exemptChecks) {
                addExemption.invoke(vulcanApi, player, check, exemptDurationMs);
            }
            // The player is recorded only after every configured check was exempted. If any invoke
            // throws, no entry or expiry task is created, although checks handled before the
            // failure were already sent to the API.
            exemptedPlayers.add(player.getUniqueId());
            UUID id = player.getUniqueId();
            Object token = new Object();
            grantTokens.put(id, token);
            // Converts ms to ticks at 50 ms per tick, so the entry does not outlast the exemption.
            // For example, 10 000 ms gives 200 ticks.
            plugin.getServer().getScheduler().runTaskLater(plugin,
                    () -> { if (grantTokens.remove(id, token)) exemptedPlayers.remove(id); },
                    exemptDurationMs / 50L);
        } catch (Throwable ignored) {}
    }

    /**
     * Immediately revokes all exemptions for a player.
     */
    public void unexemptPlayer(Player player) {
        if (player == null || vulcanApi == null || removeExemption == null) return;
        // The player is removed from the set before the API calls, so isExempted reports false
        // even if a removal invoke throws.
        exemptedPlayers.remove(player.getUniqueId());
        try {
            for (String check : exemptChecks) {
                removeExemption.invoke(vulcanApi, player, check);
            }
        } catch (Throwable ignored) {}
    }

    public boolean isExempted(Player player) {
        return player != null && exemptedPlayers.contains(player.getUniqueId());
    }

    public boolean exemptOnViewDistanceChange() { return exemptOnViewDistanceChange; }
    public boolean exemptOnLagAction() { return exemptOnLagAction; }
}
