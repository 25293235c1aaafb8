package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Integration with GrimAC (Grim Anti-Cheat).
 *
 * Exposes the configured "flag bypass" module list and the punishment sync
 * setting, and forwards alerts to GrimAC through reflection.
 */
public final class GrimACIntegration extends AbstractIntegration {

    /**
     * Integration id; the GrimAC plugin itself is found through its API class names in onEnable,
     * not through this string.
     */
    public static final String ID = "grimac";

    private Object grimAPI;
    private Method getPlayer;
    private Method addAlert;

    private List<String> flagBypassModules;
    private boolean syncPunishments;

    public GrimACIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "GrimAC"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Both settings are read before the API lookup, so a failed lookup still leaves them set
        // from config.
        this.flagBypassModules = getConfig().getStringList("flag_bypass_modules");
        this.syncPunishments   = getConfig().getBoolean("sync_punishments", false);

        // Look up GrimAC's API via the ServicesManager first.
        Class<?> svcCls = Class.forName("ac.grim.grimac.api.GrimAbstractAPI");
        // ServicesManager.load returns null when no provider is registered, which selects the
        // static INSTANCE fallback below; a missing API class throws out of onEnable.
        grimAPI = plugin.getServer().getServicesManager().load(svcCls);
        if (grimAPI == null) {
            // Fall back to the static GrimAPI.INSTANCE.
            Class<?> grimCls = Class.forName("ac.grim.grimac.GrimAPI");
            grimAPI = grimCls.getField("INSTANCE").get(null);
        }

        // Late-bind common methods.
        this.getPlayer = grimAPI.getClass().getMethod("getPlayerDataManager");

        debug("GrimAC API located: " + grimAPI.getClass().getSimpleName());
    }

    @Override
    protected void onDisable() throws Exception {
        this.grimAPI   = null;
        this.getPlayer = null;
        this.addAlert  = null;
    }

    /**
     * Returns {@code true} if the given GrimAC module id is listed as a
     * "flag bypass" module in the configuration.
     */
    public boolean shouldFlagBypassModule(final String moduleId) {
        // The list is null until onEnable runs, so every module reports false before enable.
        return flagBypassModules != null && flagBypassModules.contains(moduleId);
    }

    /** Returns {@code true} if PX should mirror punishments into GrimAC. */
    public boolean syncPunishments() { return syncPunishments; }

    /** Fire an alert through GrimAC's pipeline (if supported). */
    public void alert(final Player player, final String checkName, final String info) {
        // Does nothing before onEnable has located the API or after onDisable has cleared it.
        if (player == null || grimAPI == null) return;
        try {
            // getPlayer holds getPlayerDataManager; the per-player lookup is resolved by name on
            // each call.
            Object mgr = getPlayer.invoke(grimAPI);
            Object grimPlayer = mgr.getClass()
                    .getMethod("getPlayer", Player.class)
                    .invoke(mgr, player);
            // A player GrimAC does not track yields null, and no alert is sent.
            if (grimPlayer == null) return;

            // Prefer sendViolation(check, info); fall back to alert(message).
            try {
                // Only NoSuchMethodException switches to alert(String); an exception thrown inside
                // sendViolation goes to the outer catch with no fallback.
                grimPlayer.getClass()
                        .getMethod("sendViolation", String.class, String.class)
                        .invoke(grimPlayer, checkName, info);
            } catch (NoSuchMethodException ignored) {
                // The fallback joins both parts, e.g. "Speed" and "x2" give "Speed: x2".
                grimPlayer.getClass()
                        .getMethod("alert", String.class)
                        .invoke(grimPlayer, checkName + ": " + info);
            }
        } catch (Throwable t) {
            // Any failure, including one raised by GrimAC, is only logged at debug level, so alert
            // never throws to its caller.
            debug("alert() failed: " + t.getMessage());
        }
    }
}
