package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

/**
 * Integration for DeluxeMenus (menu state and placeholder flags).
 *
 * <p>Lets other modules check whether a player currently has a menu open, so
 * such players can be exempted from AFK handling.
 *
 * <p><b>Config options:</b>
 * <ul>
 *   <li>{@code exempt_menu_from_afk} (boolean) — when a player has a DeluxeMenu
 *       open, they are exempt from AFK handling (default: {@code true})</li>
 *   <li>{@code feed_placeholders} (boolean) — flag for feeding PerformanceX
 *       placeholders to DeluxeMenus (default: {@code true})</li>
 * </ul>
 *
 * @see AbstractIntegration
 */
public final class DeluxeMenusIntegration extends AbstractIntegration {

    /** Lowercase identifier used as the key in {@code integrations/configs/deluxemenus.yml}. */
    public static final String ID = "deluxemenus";

    /** Reflective method used for player-menu state checks. */
    private Method hasOpenMenu;

    /** {@code true} when players with an open menu are exempt from AFK handling. */
    private volatile boolean exemptMenuFromAfk = true;

    /** {@code true} when placeholder provider is enabled. */
    private volatile boolean feedPlaceholders = true;

    public DeluxeMenusIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DeluxeMenus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Flags are read before the class check, so they hold config values even when enable then
        // fails.
        this.exemptMenuFromAfk = getConfig().getBoolean("exempt_menu_from_afk", true);
        this.feedPlaceholders  = getConfig().getBoolean("feed_placeholders", true);

        // Verify the main class is accessible
        Class.forName("com.extendedclip.deluxemenus.DeluxeMenus");

        // Also cache PlayerUtility.hasOpenMenu for menu-state checks
        try {
            // PlayerUtility.hasOpenMenu is optional: any failure leaves hasOpenMenu null and the
            // enable still succeeds.
            final Class<?> utilCls = Class.forName("com.extendedclip.deluxemenus.utils.PlayerUtility");
            this.hasOpenMenu = utilCls.getMethod("hasOpenMenu", Player.class);
        } catch (Throwable ignored) {
            // optional — not all versions expose this
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // With the method cleared, hasMenuOpen relies on the title heuristic alone.
        this.hasOpenMenu = null;
    }

    // -------------------------------------------------------------------------
    // API exposed to other modules
    // -------------------------------------------------------------------------

    /**
     * Returns {@code true} if {@code player} currently has a menu open.
     *
     * <p>When {@code true}, the player should be exempt from AFK penalties.
     *
     * @param player the player to check
     * @return {@code true} if a menu is open
     */
    public boolean hasMenuOpen(final Player player) {
        // A null player never counts as having a menu open.
        if (player == null) return false;

        // Bukkit heuristic: any open inventory other than the player's crafting view
        try {
            if (player.getOpenInventory() != null) {
                // Any open view whose title is neither the literal "Crafting" nor
                // "container.crafting" counts as a menu, whoever opened it; a null title does not.
                // Failures here fall through to the reflective check.
                final String title = player.getOpenInventory().getTitle();
                if (title != null && !title.equals("Crafting")
                        && !title.equals("container.crafting")) {
                    return true;
                }
            }
        } catch (final Throwable ignored) {
            // ignore
        }

        // Reflective DeluxeMenus check
        if (this.hasOpenMenu != null) {
            try {
                // Static call, hence the null target; a null or non-Boolean result and any
                // invocation failure all count as no menu open.
                final Object result = this.hasOpenMenu.invoke(null, player);
                return result instanceof Boolean && (Boolean) result;
            } catch (final Throwable ignored) {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns {@code true} if AFK players should be exempt while a DeluxeMenu is open.
     *
     * @return exemption flag
     */
    public boolean exemptMenuFromAfk() {
        return this.exemptMenuFromAfk;
    }

    /**
     * Returns {@code true} if PerformanceX placeholders should be fed to DeluxeMenus.
     *
     * @return placeholder flag
     */
    public boolean feedPlaceholders() {
        return this.feedPlaceholders;
    }
}
