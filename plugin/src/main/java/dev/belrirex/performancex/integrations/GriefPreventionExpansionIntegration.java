/*
 * Reaches GriefPrevention's singleton and its data store through reflection when enabled, then
 * answers whether a location lies inside an admin claim. getClaimAt is found by scanning the data
 * store's public methods. isAdminClaim is resolved from the first claim returned and reused after
 * that. The owner-online and skip-chance settings are only read and exposed. onDisable drops every
 * reflective handle, so a later enable resolves them again.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;

/**
 * Expanded GriefPrevention integration — lightweight admin-claim awareness.
 */
public final class GriefPreventionExpansionIntegration extends AbstractIntegration {

    public static final String ID = "griefprevention-ext";

    // GriefPrevention API via reflection
    private Object griefPrevention;
    private Object dataStore;
    private Method getClaimAt;
    private Method isAdminClaim;
    private Method getOwnerName;

    // Config flags
    private boolean skipAdminClaims;
    private boolean skipOnOwnerOnline;
    private int     skipChancePercent;

    public GriefPreventionExpansionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "GriefPrevention"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipAdminClaims   = getConfig().getBoolean("skip_admin_claims", true);
        skipOnOwnerOnline = getConfig().getBoolean("skip_on_owner_online", false);
        // Read as given, with no range check, and only returned by skipChancePercent().
        skipChancePercent = getConfig().getInt("skip_chance_percent", 100);

        Class<?> gpCls = Class.forName("me.ryanhamshire.GriefPrevention.GriefPrevention");
        // The null target works only for a static field; a missing field makes enable fail.
        griefPrevention = gpCls.getField("instance").get(null);
        dataStore = gpCls.getField("dataStore").get(griefPrevention);

        // Resolve by name scan: first three-parameter getClaimAt whose first parameter is a Location
        for (Method m : dataStore.getClass().getMethods()) {
            // If no method matches, getClaimAt stays null. Enable still succeeds, the debug line
            // reports false, and isInsideAdminClaim then always returns false.
            if (m.getName().equals("getClaimAt") && m.getParameterCount() == 3
                    && m.getParameterTypes()[0] == org.bukkit.Location.class) {
                getClaimAt = m;
                break;
            }
        }

        debug("GriefPrevention expanded. getClaimAt=" + (getClaimAt != null));
    }

    @Override
    protected void onDisable() throws Exception {
        griefPrevention = null;
        dataStore = null;
        getClaimAt = null;
        isAdminClaim = null;
        getOwnerName = null;
    }

    // ── Public API ────────────────────────────────────────────────────────

    public boolean isInsideAdminClaim(org.bukkit.Location loc) {
        // When skip_admin_claims is off, this returns false without any lookup.
        if (!skipAdminClaims || loc == null || getClaimAt == null) return false;
        try {
            // The arguments follow the three-parameter shape found at enable: the location, false,
            // and null.
            Object claim = getClaimAt.invoke(dataStore, loc, false, null);
            if (claim == null) return false;
            // Resolved from the runtime class of the first claim seen and kept in the field for
            // later calls.
            if (isAdminClaim == null) isAdminClaim = claim.getClass().getMethod("isAdminClaim");
            Object r = isAdminClaim.invoke(claim);
            // A null or non-Boolean result counts as not admin; any reflective failure above also
            // returns false.
            return r instanceof Boolean && (Boolean) r;
        } catch (Throwable ignored) { return false; }
    }

    public boolean skipOnOwnerOnline() { return skipOnOwnerOnline; }
    public int     skipChancePercent() { return skipChancePercent; }
}
