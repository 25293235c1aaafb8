package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * HuskTowns integration:
 * - claim lookups through the HuskTowns API via reflection
 * - config switches for skipping clears and despawns inside claims
 */
public final class HuskTownsIntegration extends AbstractIntegration {
    public static final String ID = "husktowns";

    private Object huskTownsAPI;
    private Method isClaimAt;
    private Method optPresent;
    private Method optGet;

    // Claim lookups cached per chunk to avoid repeated API calls
    private final ConcurrentHashMap<Long, Boolean> claimCache = new ConcurrentHashMap<>();
    private volatile long cacheEpoch = 0;
    // World whose chunks the cache currently holds
    private volatile UUID cacheWorld;
    private long cacheTtlMs = 5000L;

    private boolean skipMobClear;
    private boolean skipItemClear;
    private boolean skipMobDespawn;
    private int skipChancePercent;
    private boolean skipOnOwnerOnline;

    public HuskTownsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "HuskTowns";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read config values
        this.cacheTtlMs = getCacheTtlMs();
        this.skipMobClear = getConfig().getBoolean("skip_mob_clear_inside_claim", true);
        this.skipItemClear = getConfig().getBoolean("skip_item_clear_inside_claim", true);
        this.skipMobDespawn = getConfig().getBoolean("skip_mob_despawn_inside_claim", false);
        this.skipChancePercent = getConfig().getInt("skip_chance_percent", 100);
        this.skipOnOwnerOnline = getConfig().getBoolean("skip_on_owner_online", false);

        Class<?> apiCls = Class.forName("net.william278.husktowns.api.HuskTownsAPI");
        this.huskTownsAPI = apiCls.getMethod("getInstance").invoke(null);

        // Resolve getClaimAt and Optional methods once at startup.
        this.isClaimAt = null;
        // The first one-argument getClaimAt found is used. If none exists, isInsideClaim always
        // returns false.
        for (Method m : huskTownsAPI.getClass().getMethods()) {
            if (m.getName().equals("getClaimAt") && m.getParameterCount() == 1) {
                this.isClaimAt = m;
                break;
            }
        }
        // Optional<Claim> methods
        this.optPresent = Optional.class.getMethod("isPresent");
        this.optGet = Optional.class.getMethod("get");

        debug("HuskTowns API reflected. getClaimAt=" + (isClaimAt != null));
    }

    @Override
    protected void onDisable() throws Exception {
        this.huskTownsAPI = null;
        this.isClaimAt = null;
        this.optPresent = null;
        this.optGet = null;
        claimCache.clear();
    }

    /**
     * Check if location is inside a claimed chunk. Results are cached per-chunk
     * for the configured cache TTL to avoid repeated API calls.
     */
    public boolean isInsideClaim(Location loc) {
        if (loc == null || huskTownsAPI == null || isClaimAt == null) return false;

        // Check world filter before cache lookup
        if (!isEnabledInWorld(loc.getWorld())) {
            return false;
        }

        long now = System.currentTimeMillis();
        UUID worldId = loc.getWorld() == null ? null : loc.getWorld().getUID();
        // The whole cache is dropped once per TTL window, so an entry lives anywhere from 0 to
        // cacheTtlMs. Since cacheEpoch starts at 0, the first lookup always clears and starts the
        // window. It is also dropped when the lookup world changes, since keys hold no world.
        if (now - cacheEpoch > cacheTtlMs || !Objects.equals(worldId, cacheWorld)) {
            claimCache.clear();
            cacheEpoch = now;
            cacheWorld = worldId;
        }

        // Arithmetic shift divides by 16 rounding down, so block -1 maps to chunk -1, not 0.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        // Packs both chunk coordinates into one long. Each is masked to 32 bits, so a negative cx
        // cannot sign-extend into cz's half. Example: cx=-1, cz=2 gives 0x00000002FFFFFFFF.
        long key = ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);

        Boolean cached = claimCache.get(key);
        if (cached != null) return cached;

        // Cache miss: query the API
        boolean result = queryClaim(loc);
        // Failed lookups are cached too, as false, until the next window.
        if (Objects.equals(worldId, cacheWorld)) {
            claimCache.put(key, result);
        }
        return result;
    }

    private boolean queryClaim(Location loc) {
        try {
            Object opt = isClaimAt.invoke(huskTownsAPI, loc);
            // A claim counts only if the returned Optional is present. Any reflection or API
            // failure is treated as unclaimed.
            return (Boolean) optPresent.invoke(opt);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean skipMobClear() { return skipMobClear; }
    public boolean skipItemClear() { return skipItemClear; }
    public boolean skipMobDespawn() { return skipMobDespawn; }
    public int skipChancePercent() { return skipChancePercent; }
    public boolean skipOnOwnerOnline() { return skipOnOwnerOnline; }
}
