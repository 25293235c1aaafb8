/*
 * Grants players a timed Matrix bypass through reflection and tracks which players it has
 * exempted. onEnable reads config, obtains the API object from MatrixAPIProvider.getAPI and caches
 * the required tempBypass(Player, int) and optional stopBypass(Player) methods. exemptPlayer and
 * unexemptPlayer invoke those methods and update the shared exemptedPlayers set. Each grant
 * schedules a delayed clear tied to a fresh token in grantTokens, so only the newest grant's task
 * unmarks the player.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class MatrixIntegration extends AbstractIntegration {

    public static final String ID = "matrix";

    private Object matrixApi;

    private Method tempBypass;

    private Method stopBypass;

    private final Set<UUID> exemptedPlayers = ConcurrentHashMap.newKeySet();

    /** Latest grant per player, so an expiry task only clears the grant that scheduled it. */
    private final ConcurrentHashMap<UUID, Object> grantTokens = new ConcurrentHashMap<>();

    private volatile boolean exemptOnVdaChange = true;

    private volatile int exemptDurationTicks = 60;

    public MatrixIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Matrix"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "matrix");
        exemptOnVdaChange   = getConfig().getBoolean("exempt_on_vda_change", true);
        // Read before the reflective lookup, so these settings are stored even when onEnable later
        // throws because the Matrix API classes are absent.
        exemptDurationTicks = v.positiveInt("exempt_duration_ticks",
                getConfig().getInt("exempt_duration_ticks", 60), 60);

        Class<?> providerCls = Class.forName("me.rerere.matrix.api.MatrixAPIProvider");
        Method getApi = providerCls.getMethod("getAPI");
        matrixApi     = getApi.invoke(null);

        // A missing tempBypass method makes onEnable throw, while a missing stopBypass only leaves
        // that field null.
        tempBypass = matrixApi.getClass().getMethod("tempBypass", Player.class, int.class);
        try {
            stopBypass = matrixApi.getClass().getMethod("stopBypass", Player.class);
        } catch (NoSuchMethodException ignored) {
            stopBypass = null;
        }

    }

    @Override
    protected void onDisable() throws Exception {
        matrixApi = null;
        tempBypass = null;
        stopBypass = null;
        exemptedPlayers.clear();
    }

    public void exemptPlayer(Player player) {
        if (player == null || matrixApi == null || tempBypass == null) return;
        // A player already marked is not granted again, so a second call does not extend the
        // bypass.
        if (exemptedPlayers.contains(player.getUniqueId())) return;
        try {
            tempBypass.invoke(matrixApi, player, exemptDurationTicks);
            // Marked only after the reflective call returns; if it throws, the catch skips both
            // the marking and the scheduling.
            exemptedPlayers.add(player.getUniqueId());
            UUID id = player.getUniqueId();
            // Example: grant with token A, unexempt, then grant with token B. When A's task fires,
            // remove(id, A) fails because B is stored, so the player stays marked until B's task
            // runs.
            Object token = new Object();
            grantTokens.put(id, token);
            // Cleared once the bypass length has elapsed. For example, after 60 ticks, so the
            // marker does not outlast the bypass.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> { if (grantTokens.remove(id, token)) exemptedPlayers.remove(id); }, (long) exemptDurationTicks);
        } catch (Throwable ignored) {}
    }

    public void unexemptPlayer(Player player) {
        if (player == null || matrixApi == null) return;
        // The mark is dropped even when stopBypass is null, in which case no call reaches Matrix.
        exemptedPlayers.remove(player.getUniqueId());
        if (stopBypass != null) {
            try { stopBypass.invoke(matrixApi, player); } catch (Throwable ignored) {}
        }
    }

    public boolean isExempted(Player player) {
        return player != null && exemptedPlayers.contains(player.getUniqueId());
    }

    public boolean exemptOnVdaChange()   { return exemptOnVdaChange; }
    public int     exemptDurationTicks() { return exemptDurationTicks; }
}
