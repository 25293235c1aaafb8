/*
 * Wraps the Triton plugin through reflection so other code can read a player's language name
 * without compiling against Triton. onEnable first reads two throttle settings, then fails if
 * Triton is absent. Next it finds Triton's singleton and player manager and resolves a chain of
 * three methods, each from the return type of the one before. getPlayerLocale walks that chain and
 * returns null wherever a link is missing or a call fails. onDisable clears the cached handles, so
 * lookups after disable return null.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reflective wrapper around Triton.
 *
 * <p>Resolves per-player language names and exposes a throttle interval (in ms)
 * and a TPS threshold for locale scans.
 */
public final class TritonIntegration extends AbstractIntegration {

    public static final String ID = "triton";

    /**
     * These four handles are filled by onEnable and cleared by onDisable. A null handle means that
     * link of the lookup chain could not be resolved, and getPlayerLocale stops at that point.
     */
    private Object playerManager;
    private Method getLanguagePlayer;
    private Method getLang;
    private Method getLangName;

    /**
     * These defaults apply until onEnable overwrites them from config. They are volatile so
     * readers on other threads see the updated values.
     */
    private volatile long localeScanThrottleMs = 500L;
    private volatile double throttleBelowTps = 17.0;

    public TritonIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Triton"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The raw config value, or 500 if the key is unset, goes to ConfigValidator.positiveLong
        // along with 500 as that call's fallback. Settings are read before the plugin check, so
        // they are updated even when enable later throws.
        this.localeScanThrottleMs = v.positiveLong("locale_scan_throttle_ms",
                getConfig().getLong("locale_scan_throttle_ms", 500L), 500L);
        this.throttleBelowTps = v.positiveDouble("throttle_below_tps",
                getConfig().getDouble("throttle_below_tps", 17.0), 17.0);

        Plugin raw = plugin.getServer().getPluginManager().getPlugin("Triton");
        if (raw == null) {
            throw new IllegalStateException("Triton plugin instance not found");
        }

        // Try Triton.get().getPlayerManager() first, then Triton.getInstance().getPlayerManager().
        Object tritonInstance;
        // Only a missing get() method triggers the getInstance() retry. ClassNotFoundException, or
        // failures inside the invoked method, propagate out of onEnable.
        try {
            Class<?> tritonCls = Class.forName("com.rexcantor64.triton.Triton");
            tritonInstance = tritonCls.getMethod("get").invoke(null);
        } catch (NoSuchMethodException e) {
            Class<?> tritonCls = Class.forName("com.rexcantor64.triton.Triton");
            tritonInstance = tritonCls.getMethod("getInstance").invoke(null);
        }
        // getPlayerManager is looked up on the instance's runtime class, not on the Triton class,
        // so it must be public on that runtime class.
        playerManager = tritonInstance.getClass().getMethod("getPlayerManager").invoke(tritonInstance);

        try {
            // The rest of the chain hangs off this method's declared return type. If the method is
            // missing, getLang and getLangName stay unresolved, and getPlayerLocale returns null
            // at its first check.
            getLanguagePlayer = playerManager.getClass().getMethod("getLanguagePlayer", Player.class);
        } catch (NoSuchMethodException ignored) {
            getLanguagePlayer = null;
        }
        if (getLanguagePlayer != null) {
            Class<?> langPlayerClass = getLanguagePlayer.getReturnType();
            try {
                getLang = langPlayerClass.getMethod("getLang");
                Class<?> languageClass = getLang.getReturnType();
                try {
                    // A missing getName leaves getLangName null while getLang stays set. Lookups
                    // then reach the language object but return null.
                    getLangName = languageClass.getMethod("getName");
                } catch (NoSuchMethodException ignored) {
                }
            } catch (NoSuchMethodException ignored) {
                getLang = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        playerManager = null;
        getLanguagePlayer = null;
        getLang = null;
        getLangName = null;
    }

    /** Returns the player's Triton language name, or null. Never throws. */
    public String getPlayerLocale(Player player) {
        // For example, if getLanguagePlayer resolved but getLang did not, this passes, and the
        // check after the first invoke returns null.
        if (player == null || playerManager == null || getLanguagePlayer == null) return null;
        try {
            Object langPlayer = getLanguagePlayer.invoke(playerManager, player);
            if (langPlayer == null || getLang == null) return null;
            Object lang = getLang.invoke(langPlayer);
            if (lang == null || getLangName == null) return null;
            Object name = getLangName.invoke(lang);
            // Any non-String name, including null, becomes null instead of being converted with
            // toString.
            return name instanceof String s ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public long localeScanThrottleMs() {
        return localeScanThrottleMs;
    }

    public double throttleBelowTps() {
        return throttleBelowTps;
    }
}
