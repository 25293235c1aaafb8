package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Parties integration for detecting party membership via Parties API.
 */
public class PartiesIntegration extends AbstractIntegration {
    public static final String ID = "parties";

    /**
     * Holds -1 when per_party_entity_cap is absent from the config.
     */
    private volatile int perPartyEntityCap = -1;
    private volatile boolean skipPartyMembersFromLimiter = false;
    private volatile Object partiesApi = null;
    private volatile Method getPartyMethod = null;
    private volatile Method getPartyUuidMethod = null;
    private volatile Method getPartyIdMethod = null;

    public PartiesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return "parties";
    }

    @Override
    public String pluginName() {
        return "Parties";
    }

    @Override
    protected void onEnable() throws Exception {
        perPartyEntityCap = getConfig().getInt("per_party_entity_cap", -1);
        skipPartyMembersFromLimiter = getConfig().getBoolean("skip_party_members_from_limiter", false);

        Class<?> partiesClass = null;

        try {
            // The API class is tried first, then the Bukkit main class. If neither loads, all
            // handles stay null and areInSameParty always returns false.
            partiesClass = Class.forName("com.alessiodp.parties.api.Parties");
        } catch (ClassNotFoundException e) {
            try {
                partiesClass = Class.forName("com.alessiodp.parties.bukkit.BukkitParties");
            } catch (ClassNotFoundException ignored) {
            }
        }

        if (partiesClass != null) {
            try {
                Method getApiMethod = partiesClass.getMethod("getApi");
                partiesApi = getApiMethod.invoke(null);

                if (partiesApi != null) {
                    getPartyMethod = partiesApi.getClass().getMethod("getParty", UUID.class);

                    try {
                        // Resolved on getParty's declared return type. getId is preferred as the
                        // party key and getName is the fallback.
                        getPartyIdMethod = getPartyMethod.getReturnType().getMethod("getId");
                    } catch (NoSuchMethodException e) {
                        try {
                            getPartyIdMethod = getPartyMethod.getReturnType().getMethod("getName");
                        } catch (NoSuchMethodException ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving the API clears both handles, which makes
                // areInSameParty return false.
                partiesApi = null;
                getPartyMethod = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        partiesApi = null;
        getPartyMethod = null;
        getPartyUuidMethod = null;
        getPartyIdMethod = null;
    }

    /**
     * Check if two players are in the same party via Parties API.
     * @param player1 The first player
     * @param player2 The second player
     * @return true if both players are in the same party, false otherwise or if Parties is not available
     */
    public boolean areInSameParty(Player player1, Player player2) {
        try {
            if (partiesApi == null || getPartyMethod == null) {
                return false;
            }

            Object party1 = getPartyMethod.invoke(partiesApi, player1.getUniqueId());
            Object party2 = getPartyMethod.invoke(partiesApi, player2.getUniqueId());

            // A player without a party yields null, so two players without a party are not treated
            // as being together.
            if (party1 == null || party2 == null) {
                return false;
            }

            if (getPartyIdMethod != null) {
                Object id1 = getPartyIdMethod.invoke(party1);
                Object id2 = getPartyIdMethod.invoke(party2);
                // Comparing keys means two distinct party objects with the same id count as one
                // party. A null id1 gives false.
                return id1 != null && id1.equals(id2);
            }

            // With no id method available, the party objects' own equals decides.
            return party1.equals(party2);
        } catch (Throwable t) {
            // Any reflection or API error, including a null player, counts as not being in the
            // same party.
            return false;
        }
    }

    /**
     * Get the per-party entity cap.
     * @return the configured per-party entity cap
     */
    public int getPerPartyEntityCap() {
        try {
            return perPartyEntityCap;
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Check if party members should be excluded from the limiter.
     * @return true if party members should skip the limiter, false otherwise
     */
    public boolean isSkipPartyMembersFromLimiter() {
        try {
            return skipPartyMembersFromLimiter;
        } catch (Throwable t) {
            return false;
        }
    }
}
