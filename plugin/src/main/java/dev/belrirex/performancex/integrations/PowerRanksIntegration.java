/*
 * Decides whether a player bypasses the entity cap by checking one configured permission, gated by
 * a config switch. Enabling requires the PowerRanks main class to be loadable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Player;

public final class PowerRanksIntegration extends AbstractIntegration {

    public static final String ID = "powerranks";

    private volatile boolean useRankBasedBypass;
    private volatile String bypassRankPermission;

    public PowerRanksIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "PowerRanks"; }

    @Override
    protected void onEnable() throws Exception {
        // Both settings are read before the class check, so they keep their values even if
        // onEnable throws. onDisable does not reset them.
        useRankBasedBypass = getConfig().getBoolean("use_rank_based_bypass", false);
        bypassRankPermission = getConfig().getString(
                "bypass_rank_permission", "powerranks.bypass.entitycap");
        // Presence is proven by loading the class: Class.forName throws ClassNotFoundException
        // when it is absent. The plugin manager is not consulted.
        Class.forName("nl.svenar.powerranks.PowerRanks");
    }

    @Override
    protected void onDisable() throws Exception { }

    /**
     * The answer is false when the switch is off or the player is null. Otherwise it is the
     * player's permission result for the configured node, and it falls back to false if that check
     * throws.
     */
    public boolean hasEntityCapBypass(Player player) {
        if (!useRankBasedBypass || player == null) return false;
        try {
            return player.hasPermission(bypassRankPermission);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isUseRankBasedBypass() { return useRankBasedBypass; }
    public String getBypassRankPermission() { return bypassRankPermission; }
}
