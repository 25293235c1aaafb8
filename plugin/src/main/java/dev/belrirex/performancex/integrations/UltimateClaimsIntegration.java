/*
 * Reflectively reaches the claims plugin's claim manager so callers can test whether a location
 * lies inside any claim. onEnable reads the protection flag, requires the plugin to be registered,
 * and obtains the manager from the singleton. It then resolves getClaimAt, taking a Location if
 * available and a Block otherwise. isInClaim passes whichever argument type the resolved overload
 * expects and treats any non-null result as a claim.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

public final class UltimateClaimsIntegration extends AbstractIntegration {

    public static final String ID = "ultimateclaims";

    /**
     * These are set together in onEnable and cleared together in onDisable. isInClaim checks both
     * for null, so it returns false when the integration is not enabled.
     */
    private Object claimManager;
    private Method getClaimAt;

    private volatile boolean protectEntitiesInClaims = true;

    public UltimateClaimsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "UltimateClaims"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before any lookup, so it is updated even if enable throws later.
        this.protectEntitiesInClaims = getConfig().getBoolean("protect_entities_in_claims", true);

        Plugin ucPlugin = plugin.getServer().getPluginManager().getPlugin("UltimateClaims");
        if (ucPlugin == null) {
            throw new Exception("UltimateClaims plugin not found");
        }
        // Unlike the optional lookups elsewhere, failures from Class.forName, getInstance or
        // getClaimManager are not caught and abort enable.
        Class<?> ucCls = Class.forName("com.craftaro.ultimateclaims.UltimateClaims");
        Object ucInstance = ucCls.getMethod("getInstance").invoke(null);

        Method getClaimManagerMethod = ucCls.getMethod("getClaimManager");
        this.claimManager = getClaimManagerMethod.invoke(ucInstance);

        try {
            getClaimAt = claimManager.getClass().getMethod("getClaimAt", Location.class);
        } catch (NoSuchMethodException e) {
            // The Block overload is the fallback. If neither overload exists, this second
            // NoSuchMethodException propagates out of onEnable.
            getClaimAt = claimManager.getClass().getMethod("getClaimAt", Block.class);
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.claimManager = null;
        this.getClaimAt = null;
    }

    /** Returns true when {@code loc} falls within an UltimateClaims claim. */
    public boolean isInClaim(Location loc) {
        if (loc == null || claimManager == null || getClaimAt == null) return false;
        try {
            // The argument type follows the overload chosen at enable. For example, a Block-based
            // getClaimAt receives loc.getBlock(), the block containing that location.
            Object arg = getClaimAt.getParameterTypes()[0] == Location.class
                    ? loc : loc.getBlock();
            Object claim = getClaimAt.invoke(claimManager, arg);
            // Any non-null claim object counts, whatever its owner or state.
            return claim != null;
        } catch (Throwable ignored) {
            // Never propagate reflection failures.
            return false;
        }
    }

    public boolean isProtectEntitiesInClaims() {
        return protectEntitiesInClaims;
    }
}
