/*
 * Integration that resolves reflective handles to the clan plugin's manager, clan and clan-player
 * types once on enable, caches them in fields, and clears them on disable. isClanEntity uses those
 * handles to walk every clan and every member, comparing member UUIDs with the entity's UUID.
 * Three config values are read on enable and exposed through getters. Any failure during a lookup
 * yields false rather than an exception.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

/**
 * Integration with SimpleClans. This integration uses reflection to query clan membership
 * information.
 */
public final class SimpleClansIntegration extends AbstractIntegration {

    public static final String ID = "simpleclans";

    /**
     * The cached reflection handles are filled only by a successful onEnable and are all set to
     * null by onDisable; isClanEntity relies on them being non-null.
     */
    private Class<?> simpleClansClass;
    private Object pluginInstance;
    private Method getClanManager;
    private Method getClans;
    private Method getMembers;
    private Method getUniqueId;

    // Config options
    private boolean skipInMobClear;
    /**
     * Defaults to false when the key is absent, unlike skipInMobClear, whose default is true.
     */
    private boolean skipInItemClear;
    /**
     * Read with a default of 0 and not range-checked, so a negative value from config is kept as
     * is.
     */
    private int minClaimAreaBlocks;

    public SimpleClansIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "SimpleClans";
    }

    @Override
    protected void onEnable() throws Exception {
        // The config values are read before any reflection, so they are updated even if a later
        // step throws.
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInItemClear = getConfig().getBoolean("skip_in_item_clear", false);
        minClaimAreaBlocks = getConfig().getInt("min_claim_area_blocks", 0);

        // A missing class throws ClassNotFoundException here and fails the whole enable.
        simpleClansClass = Class.forName("net.sacredlabyrinth.phaed.simpleclans.SimpleClans");
        // This uses the static Bukkit accessor rather than plugin.getServer(); the null check
        // turns an absent plugin into an IllegalStateException.
        pluginInstance = Bukkit.getPluginManager().getPlugin("SimpleClans");
        if (pluginInstance == null) {
            throw new IllegalStateException("SimpleClans plugin instance is null");
        }
        // The method is resolved on the main class but invoked on the object from the plugin
        // manager; if that object is not an instance of the class, invoke fails later and
        // isClanEntity returns false.
        getClanManager = simpleClansClass.getMethod("getClanManager");
        Class<?> clanManagerCls = Class.forName("net.sacredlabyrinth.phaed.simpleclans.managers.ClanManager");
        getClans = clanManagerCls.getMethod("getClans");
        Class<?> clanCls = Class.forName("net.sacredlabyrinth.phaed.simpleclans.Clan");
        // Fall back to getUniqueMembers when getMembers is absent
        try {
            getMembers = clanCls.getMethod("getMembers");
        } catch (NoSuchMethodException e) {
            // If neither member accessor exists, this second NoSuchMethodException propagates and
            // enable fails.
            getMembers = clanCls.getMethod("getUniqueMembers");
        }
        Class<?> clanPlayerCls = Class.forName("net.sacredlabyrinth.phaed.simpleclans.ClanPlayer");
        getUniqueId = clanPlayerCls.getMethod("getUniqueId");
    }

    @Override
    protected void onDisable() throws Exception {
        simpleClansClass = null;
        pluginInstance = null;
        getClanManager = null;
        getClans = null;
        getMembers = null;
        getUniqueId = null;
    }

    /**
     * Determines whether the specified entity is a member of any clan.
     * @param entity the entity to check
     * @return true if the entity's UUID matches a member of any clan
     */
    public boolean isClanEntity(Entity entity) {
        // Checking pluginInstance and getClanManager covers both before-enable and after-disable,
        // since onDisable clears every handle together.
        if (entity == null || pluginInstance == null || getClanManager == null) return false;
        try {
            UUID entityUuid = entity.getUniqueId();
            // The manager and clan list are fetched again on every call. For example, 10 clans of
            // 20 members can mean up to 200 reflective getUniqueId calls for an entity that
            // belongs to no clan.
            Object clanManager = getClanManager.invoke(pluginInstance);
            if (clanManager == null) return false;
            // A return value that is not a Collection throws ClassCastException, which the outer
            // catch turns into false.
            Collection<?> clans = (Collection<?>) getClans.invoke(clanManager);
            if (clans == null) return false;
            for (Object clan : clans) {
                try {
                    // An error here skips only this clan, so the search carries on with the
                    // remaining clans.
                    Collection<?> members = (Collection<?>) getMembers.invoke(clan);
                    if (members == null) continue;
                    for (Object member : members) {
                        try {
                            // A null member UUID is not an error, because entityUuid.equals(null)
                            // is false; a failure on one member skips only that member.
                            UUID memberUuid = (UUID) getUniqueId.invoke(member);
                            if (entityUuid.equals(memberUuid)) {
                                // The search stops at the first match, so later clans are not
                                // queried.
                                return true;
                            }
                        } catch (Throwable ignored) {
                            // ignore per-member errors
                        }
                    }
                } catch (Throwable ignored) {
                    // ignore per-clan errors
                }
            }
        } catch (Throwable ignored) {
            // ignore all other errors
        }
        // Reached when no member matches or when an error occurs outside the per-clan and
        // per-member catches.
        return false;
    }

    public boolean isSkipInMobClear() {
        return skipInMobClear;
    }

    public boolean isSkipInItemClear() {
        return skipInItemClear;
    }

    /**
     * Returns the configured value, 0 when the key was absent, or 0 if onEnable never ran, since
     * int fields default to zero.
     */
    public int getMinClaimAreaBlocks() {
        return minClaimAreaBlocks;
    }
}
