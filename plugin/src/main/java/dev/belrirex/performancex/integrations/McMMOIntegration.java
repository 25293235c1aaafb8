/*
 * Queries mcMMO through reflection to tell whether a player has an ability active and what their
 * power level is, and exposes config flags that other code reads. onEnable stores the settings
 * first and then resolves the mcMMO methods, failing if the user manager or an ability-mode method
 * is absent. onDisable clears the resolved methods, after which every query falls back to false or
 * -1. hasActiveAbilityPlayerNearby scans a location's world and reuses isPlayerAbilityActive for
 * each player, so it can only return true after onEnable has succeeded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * mcMMO integration.
 *
 * <p>Protects mcMMO Ability Mode players and skill-activated items from
 * removal, extends despawn timers for abilized players, and exempts
 * players with active abilities from AFK kick.
 *
 * <p>Uses reflection for mcMMO API.
 */
public final class McMMOIntegration extends AbstractIntegration {

    public static final String ID = "mcmmo";

    /**
     * Resolved in onEnable and nulled in onDisable; the query methods treat a null getPlayer as
     * not enabled.
     */
    private volatile Method getPlayer;
    private volatile Method isAbilityMode;
    /**
     * Stays null when mcMMO has no getPowerLevel, which makes getPlayerPowerLevel return -1.
     */
    private volatile Method getPowerLevel;

    private volatile boolean protectMcmmoDropsFromClear = true;
    private volatile boolean exemptAbilityFromAfk = true;
    private volatile int abilityRadiusBlocks = 16;
    private volatile long abilityItemDespawnExtendMs = 120_000L;

    public McMMOIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "mcMMO"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The radius is read with a default of 16 and passed through the validator, which also
        // gets 16 as its last argument.
        abilityRadiusBlocks = v.positiveInt("ability_protect_radius",
                getConfig().getInt("ability_protect_radius", 16), 16);
        // The config holds seconds, stored here as milliseconds: the default 120 becomes 120000.
        abilityItemDespawnExtendMs = getConfig().getLong("ability_item_despawn_extend_seconds", 120L) * 1000L;
        protectMcmmoDropsFromClear = getConfig().getBoolean("protect_mcmmo_drops_from_clear", true);
        exemptAbilityFromAfk = getConfig().getBoolean("exempt_ability_from_afk", true);

        // The settings above are already stored, so they keep their new values even if these
        // lookups throw and enabling fails.
        final Class<?> userMgrCls = Class.forName("com.gmail.nossr50.util.player.UserManager");
        // UserManager.getPlayer is static, which is why it is later invoked with a null receiver.
        getPlayer = userMgrCls.getMethod("getPlayer", Player.class);

        final Class<?> mcMMOPlayerCls = Class.forName("com.gmail.nossr50.datatypes.player.McMMOPlayer");
        try {
            // Tries isAbilityActivated first and falls back to getAbilityMode; if neither exists,
            // the second NoSuchMethodException leaves onEnable.
            isAbilityMode = mcMMOPlayerCls.getMethod("isAbilityActivated");
        } catch (NoSuchMethodException e) {
            isAbilityMode = mcMMOPlayerCls.getMethod("getAbilityMode");
        }
        try {
            getPowerLevel = mcMMOPlayerCls.getMethod("getPowerLevel");
        } catch (NoSuchMethodException ignored) {
            getPowerLevel = null;
        }
    }

    @Override protected void onDisable() throws Exception {
        getPlayer = null;
        isAbilityMode = null;
        getPowerLevel = null;
    }

    public boolean protectMcmmoDropsFromClear() { return protectMcmmoDropsFromClear; }
    public boolean exemptAbilityFromAfk() { return exemptAbilityFromAfk; }

    public boolean isPlayerAbilityActive(final Player player) {
        if (player == null || getPlayer == null) return false;
        try {
            // Any failure in this block, including a method nulled by a concurrent onDisable, is
            // caught and reported as false.
            final Object mcPlayer = getPlayer.invoke(null, player);
            if (mcPlayer == null) return false;
            final Object result = isAbilityMode.invoke(mcPlayer);
            // Only a Boolean true counts; any other return value gives false.
            return result instanceof Boolean && (Boolean) result;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    public int getPlayerPowerLevel(final Player player) {
        if (player == null || getPlayer == null || getPowerLevel == null) return -1;
        try {
            final Object mcPlayer = getPlayer.invoke(null, player);
            if (mcPlayer == null) return -1;
            final Object result = getPowerLevel.invoke(mcPlayer);
            // -1 means unknown; a Number result is narrowed with intValue.
            return result instanceof Number ? ((Number) result).intValue() : -1;
        } catch (final Throwable ignored) {
            return -1;
        }
    }

    public long abilityItemDespawnExtendMs() { return abilityItemDespawnExtendMs; }

    public boolean hasActiveAbilityPlayerNearby(final Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        // Compared as squares in double, so no square root is needed: a radius of 16 gives 256, so
        // a player 15 blocks away (225) counts and one 17 away (289) does not.
        final double r2 = (double) abilityRadiusBlocks * abilityRadiusBlocks;
        try {
            // Stops at the first matching player; any exception during the scan yields false.
            for (final Player p : loc.getWorld().getPlayers()) {
                if (!isPlayerAbilityActive(p)) continue;
                if (p.getLocation().distanceSquared(loc) <= r2) return true;
            }
        } catch (final Throwable ignored) {
        }
        return false;
    }
}
