package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * SellWands support — tracks players inside a sell action window.
 */
public final class SellWandsIntegration extends AbstractIntegration {

    public static final String ID = "sellwands";

    /**
     * Maps a player UUID to the time markSellStarted was called, in epoch millis. Expired entries
     * are dropped lazily on read, and onDisable empties the map.
     */
    private final Map<UUID, Long> activeSells = new ConcurrentHashMap<>();

    private boolean protectSellItems;
    private long    sellActionProtectionMs;

    public SellWandsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id()          { return ID; }
    @Override public String pluginName()  { return "SellWands"; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), "sellwands");
        this.protectSellItems           = getConfig().getBoolean("protect_sell_items", true);
        // The window length is validated through ConfigValidator, with 500 ms as the fallback
        // value.
        this.sellActionProtectionMs     = v.positiveLong("sell_action_protection_ms",
                getConfig().getLong("sell_action_protection_ms", 500L), 500L);

        // Verify SellWands is present
        final Object sellWands = plugin.getServer().getPluginManager().getPlugin("SellWands");
        // A missing SellWands fails the enable with IllegalStateException, before the class lookup
        // runs.
        if (sellWands == null) {
            throw new IllegalStateException("SellWands plugin not found");
        }

        // Look up the SellWands main class under its known packages, falling back to the plugin's own class
        Class<?> sellWandsClass = null;
        // Candidates are tried in order, and the first class that loads wins.
        final String[] candidates = {"com.extendedclip.sellwands.SellWands", "me.zombie_striker.sellwands.SellWands",
                "dev.lightdream.sellwands.SellWands"};
        for (final String candidate : candidates) {
            try {
                sellWandsClass = Class.forName(candidate);
                break;
            } catch (final ClassNotFoundException ignored) {
                // try the next package
            }
        }
        if (sellWandsClass == null) {
            sellWandsClass = sellWands.getClass();
        }
    }

    @Override
    protected void onDisable() throws Exception {
        activeSells.clear();
    }

    /**
     * Returns true if the player is currently in a sell action window.
     * Checks the active-sell time window, then SellWands metadata.
     */
    public boolean isSellActionActive(final Player player) {
        if (player == null) return false;

        // Check our internal window
        final Long sellStart = activeSells.get(player.getUniqueId());
        if (sellStart != null) {
            // The window is inclusive. With 500 ms, a sell marked at t=1000 still counts at t=1500
            // and lapses at t=1501.
            final boolean withinWindow = (System.currentTimeMillis() - sellStart) <= sellActionProtectionMs;
            if (withinWindow) {
                return true;
            }
            // The expired entry is removed on read so stale players do not accumulate. The
            // metadata check below still runs afterwards.
            activeSells.remove(player.getUniqueId());
        }

        // Check SellWands metadata (if SellWands sets it)
        return player.hasMetadata("sellwands_selling") || player.hasMetadata("SellWands");
    }

    /**
     * Mark a player as currently in a sell action.
     */
    public void markSellStarted(final Player player) {
        // Calling this again for the same player restarts the window from now.
        if (player != null) activeSells.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public void clearSellMark(final Player player) {
        if (player != null) activeSells.remove(player.getUniqueId());
    }

    public boolean isProtectSellItems()       { return protectSellItems; }
    public long    getSellActionProtectionMs(){ return sellActionProtectionMs; }
}
