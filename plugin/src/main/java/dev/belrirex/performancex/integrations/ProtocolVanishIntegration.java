/*
 * Answers whether a player is vanished by calling a static isInvisible(Player) method that
 * reflection finds in SuperVanish or PremiumVanish. onEnable reads two sync toggles, tries to
 * resolve one method for each enabled toggle, and throws when neither resolves. isVanished then
 * asks each resolved method in turn and returns true on the first positive answer. onDisable drops
 * both methods, so later checks return false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

/**
 * Tracks vanished players through SuperVanish and PremiumVanish.
 *
 * <p>Detection strategy:
 * <ul>
 *   <li>SuperVanish API: {@code de.myzelyam.api.vanish.VanishAPI.isInvisible(Player)}
 *       — via reflection when present.</li>
 *   <li>PremiumVanish API: {@code isInvisible(Player)} from either the
 *       {@code com.github.spookyghost} or the {@code de.myzelyam} package tree,
 *       resolved independently.</li>
 * </ul>
 */
public final class ProtocolVanishIntegration extends AbstractIntegration {

    public static final String ID = "protocolvanish";

    /** Reflective method from SuperVanish release API. */
    private Method svIsInvisible;
    /** Reflective method from PremiumVanish release API. */
    private Method pvIsInvisible;

    private volatile boolean syncWithSuperVanish  = true;
    private volatile boolean syncWithPremiumVanish = true;

    public ProtocolVanishIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ProtocolVanish";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Both default to true; turning one off skips its lookup here and its call in isVanished.
        this.syncWithSuperVanish  = getConfig().getBoolean("sync_with_supervanish",  true);
        this.syncWithPremiumVanish = getConfig().getBoolean("sync_with_premiumvanish", true);

        if (syncWithSuperVanish) {
            try {
                // The main class is loaded only as a presence test; if it can't be loaded, the
                // catch skips the API lookup and svIsInvisible stays null.
                Class.forName("de.myzelyam.supervanish.SuperVanish");
                final Class<?> svApi = Class.forName("de.myzelyam.api.vanish.VanishAPI");
                svIsInvisible = svApi.getMethod("isInvisible",
                        Player.class);
                debug("Resolved SuperVanish VanishAPI#isInvisible");
            } catch (final Throwable t) {
                debug("SuperVanish API not available: " + t.getMessage());
            }
        }

        if (syncWithPremiumVanish) {
            try {
                // The spookyghost package tree is tried first, and any failure there, including a
                // method that is not found, falls back to the myzelyam tree.
                Class.forName("com.github.spookyghost.premiumvanish.PremiumVanish");
                final Class<?> pvApi = Class.forName(
                        "com.github.spookyghost.premiumvanish.api.VanishAPI");
                pvIsInvisible = pvApi.getMethod("isInvisible",
                        Player.class);
                debug("Resolved PremiumVanish (spookyghost) VanishAPI#isInvisible");
            } catch (final Throwable t1) {
                try {
                    Class.forName("de.myzelyam.premiumvanish.PremiumVanish");
                    // This resolves the same VanishAPI class name that the SuperVanish branch
                    // uses, so only the presence test on the PremiumVanish main class tells the
                    // two apart.
                    final Class<?> pvApi2 = Class.forName(
                            "de.myzelyam.api.vanish.VanishAPI");
                    pvIsInvisible = pvApi2.getMethod("isInvisible",
                            Player.class);
                    debug("Resolved PremiumVanish (myzelyam) VanishAPI#isInvisible");
                } catch (final Throwable t2) {
                    debug("PremiumVanish API not available: " + t2.getMessage());
                }
            }
        }

        // Enabling fails when no method resolved, which includes the case where both toggles are
        // off and no lookup was attempted.
        if (svIsInvisible == null && pvIsInvisible == null) {
            throw new IllegalStateException(
                    "Neither SuperVanish nor PremiumVanish API could be resolved");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        svIsInvisible  = null;
        pvIsInvisible  = null;
    }

    /**
     * Returns true when the given player is currently vanished according to any
     * configured integration.
     */
    public boolean isVanished(final Player player) {
        // A null player never reaches the reflective calls.
        if (player == null) return false;

        if (syncWithSuperVanish && svIsInvisible != null) {
            try {
                // The method is static, so the receiver is null. Only a Boolean true counts, and
                // any other value, a null, or a thrown error moves on to the PremiumVanish check.
                final Object result = svIsInvisible.invoke(null, player);
                if (result instanceof Boolean && (Boolean) result) return true;
            } catch (final Throwable ignored) { /* fall through */ }
        }

        if (syncWithPremiumVanish && pvIsInvisible != null) {
            try {
                final Object result = pvIsInvisible.invoke(null, player);
                if (result instanceof Boolean && (Boolean) result) return true;
            } catch (final Throwable ignored) { /* fall through */ }
        }

        // Reached when neither source reports the player as invisible, or when neither method is
        // available.
        return false;
    }

    /**
     * These return the config toggles; whether a method actually resolved is checked separately in
     * isVanished.
     */
    public boolean isSyncWithSuperVanish() {
        return syncWithSuperVanish;
    }

    public boolean isSyncWithPremiumVanish() {
        return syncWithPremiumVanish;
    }
}
