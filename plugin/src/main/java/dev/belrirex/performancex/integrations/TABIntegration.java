package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * TAB integration.
 * <p>
 * Looks up TAB's API reflectively and exposes player state (hidden/vanished,
 * group, nametag visibility). When placeholder feeding is enabled it checks for
 * TAB's PlaceholderManager and logs an attempt for {@code px_tps},
 * {@code px_mspt} and {@code px_entities}.
 */
public final class TABIntegration extends AbstractIntegration {

    public static final String ID = "tab";

    // Reflection references -- no compile-time dependency on TAB API
    private Method getTabApi;
    private Method isHidden;              // TabPlayer#isVanished() or TabAPI#isPlayerVanished(Player)
    private Method getPlayerGroup;        // TabPlayer#getGroup()
    private Method getNametagHidden;      // TabPlayer#hasHiddenNametag() / isNametagHidden()
    private Object tabApi;

    // Config flags
    private volatile boolean feedPlaceholders       = true;
    private volatile boolean skipHiddenPlayers       = true;
    private volatile boolean reportTpsPlaceholder    = true;
    private volatile boolean reportMsptPlaceholder   = true;
    private volatile boolean reportEntitiesPlaceholder = true;

    public TABIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TAB";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Flags are read before any TAB lookup, so they keep their configured values even if the
        // lookup below throws and enabling fails.
        this.feedPlaceholders         = getConfig().getBoolean("feed_placeholders", true);
        this.skipHiddenPlayers        = getConfig().getBoolean("skip_hidden_players", true);
        this.reportTpsPlaceholder     = getConfig().getBoolean("report_tps_placeholder", true);
        this.reportMsptPlaceholder    = getConfig().getBoolean("report_mspt_placeholder", true);
        this.reportEntitiesPlaceholder = getConfig().getBoolean("report_entities_placeholder", true);

        // TAB's main API class
        final Class<?> tabApiCls = Class.forName("me.neznamy.tab.api.TabAPI");
        // getInstance is static, hence invoke(null). Missing TabAPI class or method is not caught
        // here, so enabling fails without TAB's API; everything after is optional.
        this.getTabApi = tabApiCls.getMethod("getInstance");
        this.tabApi = this.getTabApi.invoke(null);

        // Player-level API
        Class<?> tabPlayerCls = null;
        // Each optional TabPlayer method that cannot be found leaves its field null, and the
        // matching accessor then returns its default (false or null).
        try { tabPlayerCls = Class.forName("me.neznamy.tab.api.TabPlayer"); } catch (final ClassNotFoundException ignored) {}
        if (tabPlayerCls != null) {
            try { this.isHidden = tabPlayerCls.getMethod("isVanished"); } catch (final Throwable ignored) {}
            try { this.getPlayerGroup = tabPlayerCls.getMethod("getGroup"); } catch (final Throwable ignored) {}
            // hasHiddenNametag is tried first; isNametagHidden only if that lookup throws.
            try { this.getNametagHidden = tabPlayerCls.getMethod("hasHiddenNametag"); } catch (final Throwable ignored) {
                // Alternative method name
                try { this.getNametagHidden = tabPlayerCls.getMethod("isNametagHidden"); } catch (final Throwable ignored2) {}
            }
        }

        // Fallback for isHidden on TabAPI itself
        if (this.isHidden == null) {
            try { this.isHidden = this.tabApi.getClass().getMethod("isPlayerVanished", Player.class); } catch (final Throwable ignored) {}
        }

        if (this.feedPlaceholders) {
            // Runs last because it needs tabApi already resolved; its own failures are swallowed,
            // so placeholders never block enabling.
            registerPlaceholders();
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // After disable, tabApi is null, so every accessor short-circuits to false or null.
        this.getTabApi = null;
        this.isHidden = null;
        this.getPlayerGroup = null;
        this.getNametagHidden = null;
        this.tabApi = null;
    }

    private void registerPlaceholders() {
        try {
            final Method getPlaceholderManager = this.tabApi.getClass().getMethod("getPlaceholderManager");
            final Object placeholderManager = getPlaceholderManager.invoke(this.tabApi);
            // A TAB without a placeholder manager is treated as normal, not as an error.
            if (placeholderManager == null) return;

            this.plugin.getLogger().fine("[TAB] Placeholder registration attempted for px_tps, px_mspt, px_entities");
        } catch (final Throwable t) {
            // Don't fail integration enablement
        }
    }

    /**
     * Checks whether a player is hidden/vanished according to TAB.
     *
     * @param player the player to check
     * @return {@code true} if the player is hidden/vanished per TAB
     */
    public boolean isPlayerHidden(final Player player) {
        // With skip_hidden_players off, every player reports as not hidden, whatever TAB says.
        if (player == null || !this.skipHiddenPlayers) return false;
        if (this.isHidden == null || this.tabApi == null) return false;

        try {
            // getPlayer(UUID) is looked up on every call; a player TAB does not know yields null
            // and counts as not hidden.
            final Method getPlayer = this.tabApi.getClass().getMethod("getPlayer", UUID.class);
            final Object tabPlayer = getPlayer.invoke(this.tabApi, player.getUniqueId());
            if (tabPlayer == null) return false;

            final Object result = this.isHidden.getParameterCount() == 1
                    ? this.isHidden.invoke(this.tabApi, player)
                    : this.isHidden.invoke(tabPlayer);
            // A null or non-Boolean result counts as not hidden.
            return result instanceof Boolean && (Boolean) result;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Gets the TAB group name for a player (if available).
     *
     * @param player the player
     * @return the group name or {@code null} if not available
     */
    public String getPlayerGroup(final Player player) {
        // Null covers three cases: no group method, a player unknown to TAB, and a group value
        // that is not a String.
        if (player == null || this.tabApi == null || this.getPlayerGroup == null) return null;
        try {
            final Method getPlayer = this.tabApi.getClass().getMethod("getPlayer", UUID.class);
            final Object tabPlayer = getPlayer.invoke(this.tabApi, player.getUniqueId());
            if (tabPlayer == null) return null;
            final Object group = this.getPlayerGroup.invoke(tabPlayer);
            return (group instanceof String) ? (String) group : null;
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /**
     * Checks if a player's nametag is hidden according to TAB.
     *
     * @param player the player
     * @return {@code true} if the nametag is hidden
     */
    public boolean isNametagHidden(final Player player) {
        // Same lookup as isPlayerHidden, but not gated by skip_hidden_players.
        if (player == null || this.tabApi == null || this.getNametagHidden == null) return false;
        try {
            final Method getPlayer = this.tabApi.getClass().getMethod("getPlayer", UUID.class);
            final Object tabPlayer = getPlayer.invoke(this.tabApi, player.getUniqueId());
            if (tabPlayer == null) return false;
            final Object result = this.getNametagHidden.invoke(tabPlayer);
            return result instanceof Boolean && (Boolean) result;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * These report the values read at enable time; before the first enable they are all true.
     */
    public boolean feedPlaceholders() { return this.feedPlaceholders; }
    public boolean skipHiddenPlayers() { return this.skipHiddenPlayers; }
    public boolean reportTpsPlaceholder() { return this.reportTpsPlaceholder; }
    public boolean reportMsptPlaceholder() { return this.reportMsptPlaceholder; }
    public boolean reportEntitiesPlaceholder() { return this.reportEntitiesPlaceholder; }
}
