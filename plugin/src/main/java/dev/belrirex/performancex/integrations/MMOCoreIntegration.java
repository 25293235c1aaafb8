package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Integration with MMOCore.
 *
 * <p>Primary integration points:</p>
 * <ol>
 *   <li><b>Custom class detection</b>: the player's MMOCore class selects a
 *       class-specific entity cap.</li>
 *   <li><b>Level-scaled entity limits</b>: optionally, a player's entity cap
 *       bonus grows with their level, up to a configured maximum.</li>
 * </ol>
 *
 * <p>Configuration (config.yml → mmocore):</p>
 * <pre>
 * mmocore:
 *   enabled: true
 *   scale_entity_caps_by_level: false
 *   entity_cap_per_level: 0.5
 *   max_entity_cap_bonus: 20
 *   class_entity_limits:
 *     warrior: 80
 *     mage: 100
 *     archer: 90
 *   cache_seconds: 30
 * </pre>
 *
 * <p>Cost model:</p>
 * <ol>
 *   <li><b>Player class lookup</b> — MMOCore API call, cached per-player TTL.</li>
 *   <li><b>Level scaling</b> — math only.</li>
 * </ol>
 */
public final class MMOCoreIntegration extends AbstractIntegration {
    public static final String ID = "mmocore";

    private Method getPlayerData;
    private Method getClassName;
    private Method getLevel;
    private Method getProfess;
    private Method getProfessName;

    /** Player class/level cache: player UUID -> last known class + level. */
    private final ConcurrentHashMap<UUID, CachedProfile> profileCache = new ConcurrentHashMap<>();
    /**
     * Not validated. With 0 or a negative value, the freshness test in getCachedProfile never
     * passes, so every call queries MMOCore.
     */
    private volatile int cacheTtlSeconds = 30;
    private volatile boolean scaleEntityCapsByLevel = false;
    private volatile double entityCapPerLevel = 0.5;
    private volatile int maxEntityCapBonus = 20;

    /** Per-class entity cap overrides. */
    private final Map<String, Integer> classEntityLimits = new ConcurrentHashMap<>();

    public MMOCoreIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MMOCore"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.cacheTtlSeconds = getConfig().getInt("cache_seconds", 30);
        this.scaleEntityCapsByLevel = getConfig().getBoolean("scale_entity_caps_by_level", false);
        this.entityCapPerLevel = getConfig().getDouble("entity_cap_per_level", 0.5);
        this.maxEntityCapBonus = getConfig().getInt("max_entity_cap_bonus", 20);

        // Load class entity limits
        classEntityLimits.clear();
        ConfigurationSection sec = getConfig().getConfigurationSection("class_entity_limits");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                // Class keys are lower-cased, and getClassEntityLimit lower-cases the class name,
                // so matching ignores case. A non-integer value reads as 0.
                classEntityLimits.put(key.toLowerCase(), sec.getInt(key));
            }
        }

        // Reflect-load MMOCore API
        Class<?> pdCls = Class.forName("net.Indyuce.mmocore.api.player.PlayerData");
        // PlayerData.get is static, which is why it is invoked with a null target.
        this.getPlayerData = pdCls.getMethod("get", Player.class);
        this.getLevel = pdCls.getMethod("getLevel");
        this.getProfess = pdCls.getMethod("getProfess");
        // Two package locations of PlayerClass are tried in order. If neither loads,
        // getProfessName stays null: class names are always null, while levels still resolve.
        try {
            Class<?> professCls = Class.forName("net.Indyuce.mmocore.api.player.profess.PlayerClass");
            this.getProfessName = professCls.getMethod("getName");
        } catch (Throwable ignored) {
            try {
                Class<?> professCls = Class.forName("net.Indyuce.mmocore.experience.PlayerClass");
                this.getProfessName = professCls.getMethod("getName");
            } catch (Throwable ignored2) {}
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.getPlayerData = null;
        this.getClassName = null;
        this.getLevel = null;
        this.getProfess = null;
        this.getProfessName = null;
        profileCache.clear();
        classEntityLimits.clear();
    }

    /** Returns the player's MMOCore class name, or null if unavailable. */
    public String getPlayerClass(Player player) {
        // Shares the cached profile with getPlayerLevel, so both values come from the same lookup.
        CachedProfile cached = getCachedProfile(player);
        return cached != null ? cached.className : null;
    }

    /** Returns the player's MMOCore level. */
    public int getPlayerLevel(Player player) {
        CachedProfile cached = getCachedProfile(player);
        return cached != null ? cached.level : 0;
    }

    /** Returns the configured entity cap for a player's class, or -1 if not overridden. */
    public int getClassEntityLimit(Player player) {
        String className = getPlayerClass(player);
        // With no class, or no known class, the result is -1, meaning no override.
        if (className == null) return -1;
        Integer limit = classEntityLimits.get(className.toLowerCase());
        return limit != null ? limit : -1;
    }

    /** Returns the level-based entity cap bonus for a player. */
    public int getLevelEntityCapBonus(Player player) {
        if (!scaleEntityCapsByLevel) return 0;
        int level = getPlayerLevel(player);
        // The result is truncated, then capped. With 0.5 per level, level 7 gives 3, and level 50
        // gives 25, capped to 20. A negative per-level value yields a negative bonus, because only
        // the upper bound is clamped.
        int bonus = (int) (level * entityCapPerLevel);
        return Math.min(bonus, maxEntityCapBonus);
    }

    private CachedProfile getCachedProfile(Player player) {
        if (player == null || getPlayerData == null) return null;
        UUID uuid = player.getUniqueId();
        CachedProfile cached = profileCache.get(uuid);
        long now = System.currentTimeMillis();
        // The entry is fresh while strictly under the TTL; with 30 s, that means under 30000 ms.
        if (cached != null && (now - cached.timestamp) < (long) cacheTtlSeconds * 1000L) {
            return cached;
        }
        try {
            Object pd = getPlayerData.invoke(null, player);
            // A missing PlayerData is not cached, so it is retried on every call.
            if (pd == null) return null;
            String className = null;
            if (getProfess != null && getProfessName != null) {
                Object profess = getProfess.invoke(pd);
                if (profess != null) {
                    Object name = getProfessName.invoke(profess);
                    className = name != null ? name.toString() : null;
                }
            }
            Object levelObj = getLevel.invoke(pd);
            // A non-Integer level reads as 0.
            int level = levelObj instanceof Integer ? (Integer) levelObj : 0;
            // A null class name is cached too, so it stays null until the entry expires.
            CachedProfile profile = new CachedProfile(className, level, now);
            profileCache.put(uuid, profile);
            return profile;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static final class CachedProfile {
        final String className;
        final int level;
        final long timestamp;
        CachedProfile(String className, int level, long timestamp) {
            this.className = className;
            this.level = level;
            this.timestamp = timestamp;
        }
    }
}
