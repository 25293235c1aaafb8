/*
 * Reports whether two players belong to the same FTB Teams team, reading the mod's API through
 * reflection so the plugin loads without a compile-time dependency on it. tryEnable reads the
 * config flags and resolves the API's getManager method and the manager's getTeamForPlayerID
 * method. areOnSameTeam then invokes both on every call. disable clears the handles, after which
 * every check answers false, so tryEnable must succeed before the check can return true.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import java.lang.reflect.Method;
import java.util.UUID;

public final class LegacyFTBTeamsForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "ftbteams";

    private final LegacyForgeConfig config;
    private boolean respectTeamOwnership = true;
    private boolean protectTeamEntities = true;

    /**
     * Cached reflective handles. Both are null before tryEnable, after disable, or when tryEnable
     * threw before assigning them, and areOnSameTeam treats any of these as "not on the same
     * team".
     */
    private Method getManagerMethod;
    private Method getTeamForPlayerMethod;

    public LegacyFTBTeamsForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "ftbteams";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        // The integration's own config section takes priority when present. Otherwise the flag
        // comes from the dotted key in the plugin config, defaulting to true.
        this.respectTeamOwnership = ic != null
                ? ic.getBoolean("respect_team_ownership", true)
                : config.getBoolean("integrations.ftbteams.respect_team_ownership", true);
        // protect_team_entities has no top-level fallback key, so without an integration section
        // it is always true.
        this.protectTeamEntities = ic != null
                ? ic.getBoolean("protect_team_entities", true)
                : true;

        // Loading the main mod class first makes tryEnable throw ClassNotFoundException when FTB
        // Teams is absent, before any method lookup runs.
        Class.forName("dev.ftb.mods.ftbteams.FTBTeams");

        Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
        // getManager is looked up with no parameters and later invoked with a null receiver, so it
        // has to be a static method.
        this.getManagerMethod = apiClass.getMethod("getManager");

        Class<?> managerClass = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
        this.getTeamForPlayerMethod = managerClass.getMethod("getTeamForPlayerID", UUID.class);
    }

    @Override
    public void disable() {
        super.disable();
        this.getManagerMethod = null;
        this.getTeamForPlayerMethod = null;
    }

    public boolean respectTeamOwnership() {
        return respectTeamOwnership;
    }

    public boolean protectTeamEntities() {
        return protectTeamEntities;
    }

    public boolean areOnSameTeam(UUID playerA, UUID playerB) {
        // A disabled check and missing handles both answer false, so callers get a plain boolean
        // and never an exception from this path.
        if (!respectTeamOwnership || getManagerMethod == null || getTeamForPlayerMethod == null) {
            return false;
        }
        try {
            // The manager is fetched again on each call rather than cached between calls.
            Object manager = getManagerMethod.invoke(null);
            if (manager == null) {
                return false;
            }
            Object teamA = getTeamForPlayerMethod.invoke(manager, playerA);
            Object teamB = getTeamForPlayerMethod.invoke(manager, playerB);
            // A player with no team (null) is never a teammate; otherwise the team objects' equals
            // decides. Example: A and B map to the same team, giving true; A maps to null, giving
            // false.
            return teamA != null && teamA.equals(teamB);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
