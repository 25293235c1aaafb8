/*
 * Looks up per-player entity and hopper caps from LuckPerms by reflection, so the plugin has no
 * compile-time dependency on it. onEnable first loads the per-group limits into groupLimits and
 * then resolves the API objects and methods; every lookup needs that step to have run. Each limit
 * getter first tries a per-player meta value (when overrides are on), then falls back to the
 * player's primary group. Primary groups are cached per UUID in groupCache for cacheSeconds, while
 * meta values are fetched on every call. After onDisable the API fields are null, so lookups
 * return "default", null or -1.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Integration with LuckPerms for permission/group-based performance limits.
 *
 * <p>Each player's primary LuckPerms group selects the entity-per-chunk and
 * hopper-per-chunk limits configured for that group; per-player meta keys can
 * override them.
 *
 * <p>Permission group configuration (config.yml):</p>
 * <pre>
 * luckperms:
 *   enabled: true
 *   group_limits:
 *     vip:
 *       entities_per_chunk: 60
 *       hoppers_per_chunk: 6
 *     staff:
 *       entities_per_chunk: 300
 *       hoppers_per_chunk: -1     # unlimited
 *   use_meta_overrides: true
 * </pre>
 *
 * <p>Cost model:</p>
 * <ol>
 *   <li>Group cache with configurable TTL (default 30s).</li>
 *   <li>Meta overrides: LuckPerms allows per-player meta keys (e.g. px-entities-per-chunk = 100).</li>
 *   <li>Reflection-based access to LuckPerms API to avoid hard dependency.</li>
 * </ol>
 */
public final class LuckPermsIntegration extends AbstractIntegration {
    public static final String ID = "luckperms";

    /**
     * Held as plain Objects because the LuckPerms types are only reached through reflection; they
     * are set in onEnable and nulled in onDisable.
     */
    private Object luckPerms;
    private Object playerAdapter;
    private Method getUser;
    private Method getPrimaryGroup;
    private Method getCachedData;
    private Method getMetaData;
    private Method getMetaValue;

    /**
     * These are volatile because onEnable writes them while the lookup methods may read them from
     * other threads.
     */
    private volatile int cacheSeconds = 30;
    private volatile String metaKeyPrefix = "px-";
    private volatile boolean useMetaOverrides = true;

    // Group-based limit lookups
    private final ConcurrentHashMap<String, GroupLimits> groupLimits = new ConcurrentHashMap<>();
    // Cache: player UUID -> primary group + timestamp
    private final ConcurrentHashMap<UUID, CachedGroup> groupCache = new ConcurrentHashMap<>();

    public LuckPermsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "LuckPerms"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);

        this.cacheSeconds = validator.positiveInt("cache_seconds",
                getConfig().getInt("cache_seconds", 30), 30);
        this.metaKeyPrefix = getConfig().getString("meta_key_prefix", "px-");
        this.useMetaOverrides = getConfig().getBoolean("use_meta_overrides", true);

        // Load group limits
        groupLimits.clear();
        ConfigurationSection glSection = getConfig().getConfigurationSection("group_limits");
        if (glSection != null) {
            for (String group : glSection.getKeys(false)) {
                ConfigurationSection groupSection = glSection.getConfigurationSection(group);
                if (groupSection == null) continue;
                // A missing key gives -1, the same value the getters return for a group with no
                // entry, so the two cases behave the same.
                int entities = groupSection.getInt("entities_per_chunk", -1);
                int hoppers = groupSection.getInt("hoppers_per_chunk", -1);
                // Keys are lowercased to match the lowercased names getPrimaryGroup returns; two
                // config keys that differ only in case collapse to one entry, and the later one
                // wins.
                groupLimits.put(group.toLowerCase(), new GroupLimits(entities, hoppers));
            }
        }

        // Reflect-load LuckPerms API
        Class<?> providerCls = Class.forName("net.luckperms.api.LuckPermsProvider");
        // If LuckPerms is absent, Class.forName throws and the exception leaves onEnable, so no
        // API methods get resolved.
        this.luckPerms = providerCls.getMethod("get").invoke(null);

        // LuckPerms.getPlayerAdapter(Player.class)
        Method getPlayerAdapter = luckPerms.getClass().getMethod("getPlayerAdapter", Class.class);
        this.playerAdapter = getPlayerAdapter.invoke(luckPerms, Player.class);

        // The parameter type is Object because PlayerAdapter's generic parameter erases to Object,
        // even though a Player is passed at call time.
        this.getUser = Class.forName("net.luckperms.api.platform.PlayerAdapter").getMethod("getUser", Object.class);

        Class<?> userCls = Class.forName("net.luckperms.api.model.user.User");
        this.getPrimaryGroup = userCls.getMethod("getPrimaryGroup");
        this.getCachedData = userCls.getMethod("getCachedData");

        Class<?> cachedDataCls = Class.forName("net.luckperms.api.cacheddata.CachedDataManager");
        this.getMetaData = cachedDataCls.getMethod("getMetaData");

        Class<?> metaDataCls = Class.forName("net.luckperms.api.cacheddata.CachedMetaData");
        this.getMetaValue = metaDataCls.getMethod("getMetaValue", String.class);
    }

    @Override
    protected void onDisable() throws Exception {
        this.luckPerms = null;
        this.playerAdapter = null;
        this.getUser = null;
        this.getPrimaryGroup = null;
        this.getCachedData = null;
        this.getMetaData = null;
        this.getMetaValue = null;
        groupLimits.clear();
        groupCache.clear();
    }

    /** Returns the player's primary LuckPerms group, cached for {@code cacheSeconds}. */
    public String getPrimaryGroup(Player player) {
        // Null players and calls made before enabling get "default" without touching the cache.
        if (player == null || playerAdapter == null) return "default";
        UUID uid = player.getUniqueId();
        CachedGroup cached = groupCache.get(uid);
        // With cacheSeconds = 30, an entry stored at time t is served until more than 30000 ms
        // have passed, then it is re-queried and replaced.
        if (cached != null && !cached.isExpired(cacheSeconds)) return cached.group;
        try {
            Object user = getUser.invoke(playerAdapter, player);
            if (user == null) return "default";
            Object group = getPrimaryGroup.invoke(user);
            // A non-String result is treated as "default"; that fallback is cached like any real
            // group name.
            String groupName = group instanceof String ? ((String) group).toLowerCase() : "default";
            groupCache.put(uid, new CachedGroup(groupName));
            return groupName;
        } catch (Throwable ignored) {
            return "default";
        }
    }

    /** Returns the meta value for a player (as string) or null if not set. */
    public String getMetaValue(Player player, String key) {
        // Unlike groups, meta values are not cached here, so each call makes four reflective
        // invocations.
        if (player == null || playerAdapter == null || getMetaValue == null) return null;
        try {
            Object user = getUser.invoke(playerAdapter, player);
            if (user == null) return null;
            Object cachedData = getCachedData.invoke(user);
            if (cachedData == null) return null;
            Object metaData = getMetaData.invoke(cachedData);
            if (metaData == null) return null;
            Object value = getMetaValue.invoke(metaData, key);
            // Meta values that are not Strings are reported as unset.
            return value instanceof String ? (String) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Get entities-per-chunk limit for a player based on their group or meta override. */
    public int getEntitiesPerChunkLimit(Player player) {
        // The override wins over the group: with prefix "px-" and meta px-entities-per-chunk =
        // "100", this returns 100. A value such as "abc" fails to parse and falls through to the
        // group limit.
        if (useMetaOverrides) {
            String meta = getMetaValue(player, metaKeyPrefix + "entities-per-chunk");
            if (meta != null) {
                try { return Integer.parseInt(meta); } catch (NumberFormatException ignored) {}
            }
        }
        String group = getPrimaryGroup(player);
        GroupLimits limits = groupLimits.get(group);
        // -1 means either no configured group entry or an explicitly configured -1.
        return limits != null ? limits.entitiesPerChunk : -1;
    }

    /** Get hoppers-per-chunk limit for a player based on their group or meta override. */
    public int getHoppersPerChunkLimit(Player player) {
        if (useMetaOverrides) {
            // Same precedence as the entity limit, using the key suffix "hoppers-per-chunk".
            String meta = getMetaValue(player, metaKeyPrefix + "hoppers-per-chunk");
            if (meta != null) {
                try { return Integer.parseInt(meta); } catch (NumberFormatException ignored) {}
            }
        }
        String group = getPrimaryGroup(player);
        GroupLimits limits = groupLimits.get(group);
        return limits != null ? limits.hoppersPerChunk : -1;
    }

    /** Evicts the cached group for a player. */
    public void evictCache(UUID uid) {
        // Removing the entry makes the next getPrimaryGroup call query LuckPerms even if the TTL
        // has not run out.
        groupCache.remove(uid);
    }

    private static final class GroupLimits {
        final int entitiesPerChunk;
        final int hoppersPerChunk;
        GroupLimits(int entitiesPerChunk, int hoppersPerChunk) {
            this.entitiesPerChunk = entitiesPerChunk;
            this.hoppersPerChunk = hoppersPerChunk;
        }
    }

    private static final class CachedGroup {
        final String group;
        final long timestamp;
        CachedGroup(String group) {
            this.group = group;
            this.timestamp = System.currentTimeMillis();
        }
        boolean isExpired(int ttlSeconds) {
            // Multiplying by 1000L promotes the math to long, so a large TTL such as 3000000
            // seconds does not overflow int.
            return System.currentTimeMillis() - timestamp > ttlSeconds * 1000L;
        }
    }
}
