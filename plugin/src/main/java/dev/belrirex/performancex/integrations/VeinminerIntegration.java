/*
 * Marks item entities that appear soon after and near an ore-block break, so the item-despawn
 * module can treat them as their own item type. onBlockBreak stores each player's latest ore
 * break, with its location and time, in a shared concurrent map. onItemSpawn scans that map and
 * sets the performancex:veinminer metadata on a matching ore product. A resolver registered with
 * the item-despawn module's matcher turns tagged items into an ItemTypeKey under the configured
 * prefix. onEnable reads the config first and attaches the listener and resolver only when
 * tag_drops is true. onDisable detaches both and empties the map.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Veinminer hook — tags ore-drop items spawned near a recent ore block break with metadata and
 * registers a resolver that maps tagged items to an {@link ItemTypeKey} under the configured prefix.
 */
public final class VeinminerIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "veinminer";

    /** Per-player mining context (recent ore block break that may be the start of a vein). */
    private static final class MiningContext {
        final Location origin;
        /**
         * Wall-clock milliseconds of the break, compared with System.currentTimeMillis() against
         * contextTtlMs.
         */
        final long    time;
        MiningContext(final Location origin, final long time) {
            this.origin = origin;
            this.time   = time;
        }
    }

    /**
     * Keyed by player UUID, so a player's newest ore break replaces the previous one. It is
     * written by onBlockBreak, read by onItemSpawn and pruned by purgeStale.
     */
    private final ConcurrentHashMap<UUID, MiningContext> activeContexts = new ConcurrentHashMap<>();
    /**
     * Kept so that onDisable can unregister exactly the instance that was registered. It stays
     * null when tagging is off or the item-despawn module is absent.
     */
    private Function<Item, ItemTypeKey> resolver;

    private boolean tagDrops               = true;
    private String  typeKeyPrefix          = "veinminer";
    private long    contextTtlMs           = 200L;
    /**
     * Squared detection radius, so distances can be compared through distanceSquared without a
     * square root.
     */
    private double  maxDistSq              = 256.0D;
    private int     itemDespawnExtendSeconds = 120;

    public VeinminerIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Veinminer";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.tagDrops = getConfig().getBoolean("tag_drops", true);
        final String prefix = getConfig().getString("type_key_prefix", "veinminer");
        // A null or empty prefix falls back to veinminer.
        this.typeKeyPrefix = (prefix == null || prefix.isEmpty()) ? "veinminer" : prefix;

        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), "veinminer");
        this.contextTtlMs = v.positiveLong("context_ttl_ms", getConfig().getLong("context_ttl_ms", 200L), 200L);
        final int radius = v.positiveInt("detection_radius", getConfig().getInt("detection_radius", 16), 16);
        // Example: a detection_radius of 16 gives a maxDistSq of 256, so an item up to 16 blocks
        // from the break can match.
        this.maxDistSq = ((double) radius) * radius;
        // Negative values are clamped to 0. The value is only exposed through
        // itemDespawnExtendSeconds().
        this.itemDespawnExtendSeconds =
                Math.max(0, getConfig().getInt("item_despawn_extend_seconds", 120));

        // The config values above are still loaded when this returns early, so the getter reports
        // them even with tagging off.
        if (!tagDrops) {
            // Listener and resolver are only needed when tagging.
            return;
        }

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        installResolver();
    }

    @Override
    protected void onDisable() throws Exception {
        // unregisterAll does nothing harmful when the listener was never registered because
        // tag_drops was false.
        HandlerList.unregisterAll(this);

        // Unregister so the matcher no longer iterates this resolver.
        final dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule module = despawnModule();
        // Both null checks cover the cases where tagging was off or the module was absent at
        // enable time, which leaves nothing to unregister.
        if (module != null && resolver != null) module.matcher().unregister(resolver);
        resolver = null;
        activeContexts.clear();
    }

    // ── EventHandler: record recent ore breaks ───────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(final BlockBreakEvent event) {
        // Because the handler runs at MONITOR with ignoreCancelled, only breaks that no other
        // handler cancelled are recorded.
        if (event.getPlayer() == null) return;
        final Material mat = event.getBlock().getType();
        // Non-ore blocks leave the player's existing context untouched.
        if (!isOreMaterial(mat)) return;

        // Once the map holds more than 50 players, every further ore break triggers a purge of
        // stale entries.
        activeContexts.put(event.getPlayer().getUniqueId(),
                new MiningContext(event.getBlock().getLocation(), System.currentTimeMillis()));

        // opportunistic cleanup
        if (activeContexts.size() > 50) purgeStale();
    }

    // ── EventHandler: tag spawned items as veinminer drops ───────────────────────

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onItemSpawn(final ItemSpawnEvent event) {
        // LOWEST priority lets the tag be set before other handlers of this event run.
        final org.bukkit.entity.Item entity = event.getEntity();
        if (entity == null) return;
        final Material mat = entity.getItemStack() == null ? null : entity.getItemStack().getType();
        // Only ore products are considered; a spawned STONE item, for example, is never tagged.
        if (mat == null || !isOreProduct(mat)) return;

        // Find a context match.
        final long now = System.currentTimeMillis();
        final Location loc = entity.getLocation();
        // A context is not tied to a particular item. The first context from any player that is
        // fresh, in the same world and in range causes the tag.
        for (final MiningContext ctx : activeContexts.values()) {
            // Example with the defaults: an item that spawns 150 ms after a break passes this
            // check, while one at 250 ms is skipped.
            if (now - ctx.time > contextTtlMs) continue;
            if (ctx.origin.getWorld() == null || !ctx.origin.getWorld().equals(loc.getWorld())) continue;
            // With a radius of 16, an item 10 blocks away (100 ≤ 256) matches, and one 20 blocks
            // away (400) does not.
            if (ctx.origin.distanceSquared(loc) > maxDistSq) continue;
            try {
                // Failures in setMetadata are swallowed, and the method still returns after the
                // first match.
                entity.setMetadata("performancex:veinminer",
                        new FixedMetadataValue(plugin, Boolean.TRUE));
            } catch (final Throwable ignored) {
                // metadata is best-effort
            }
            return;
        }
    }

    // ── Resolver: map tagged items to an ItemTypeKey under the configured prefix ──

    private void installResolver() {
        // Without the item-despawn module no resolver is built, but the listener registered just
        // before still tags items.
        final dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule module = despawnModule();
        if (module == null) return;
        this.resolver = new Function<org.bukkit.entity.Item, ItemTypeKey>() {
            @Override
            public ItemTypeKey apply(final org.bukkit.entity.Item item) {
                if (item == null) return null;
                // Items without the tag yield null.
                if (!item.hasMetadata("performancex:veinminer")) return null;
                final Material mat = item.getItemStack() == null ? null : item.getItemStack().getType();
                if (mat == null) return null;
                // Example: a tagged DIAMOND with the prefix veinminer becomes
                // ItemTypeKey(veinminer, minecraft:diamond).
                return new ItemTypeKey(typeKeyPrefix, "minecraft:" + mat.name().toLowerCase());
            }
        };
        module.matcher().register(resolver);
    }

    private void purgeStale() {
        final long now = System.currentTimeMillis();
        // Entries older than five TTLs are removed; with the default 200 ms, that means anything
        // older than 1000 ms. Entries that are too old to match but still inside this cutoff stay
        // until a later purge.
        final long cutoff = contextTtlMs * 5L;
        final Iterator<Map.Entry<UUID, MiningContext>> it = activeContexts.entrySet().iterator();
        while (it.hasNext()) {
            // Removing through the iterator is allowed on a ConcurrentHashMap view while the event
            // handlers keep using the map.
            if (now - it.next().getValue().time > cutoff) it.remove();
        }
    }

    private static boolean isOreMaterial(final Material mat) {
        if (mat == null) return false;
        final String name = mat.name();
        // Any name ending in _ORE counts, which covers deepslate and nether ore variants.
        // ANCIENT_DEBRIS and GLOWSTONE are added by name.
        return name.endsWith("_ORE")
                || name.equals("ANCIENT_DEBRIS")
                || name.equals("GLOWSTONE")
                || name.equals("NETHER_QUARTZ_ORE");
    }

    private static boolean isOreProduct(final Material mat) {
        if (mat == null) return false;
        final String name = mat.name();
        // Accepts the ore blocks themselves as well as raw metals, gems, dusts and shards.
        return name.endsWith("_ORE")
                || name.equals("ANCIENT_DEBRIS")
                || name.equals("RAW_IRON")
                || name.equals("RAW_GOLD")
                || name.equals("RAW_COPPER")
                || name.equals("DIAMOND")
                || name.equals("EMERALD")
                || name.equals("LAPIS_LAZULI")
                || name.equals("REDSTONE")
                || name.equals("COAL")
                || name.equals("QUARTZ")
                || name.equals("GLOWSTONE_DUST")
                || name.equals("AMETHYST_SHARD")
                || name.equals("COPPER_ORE")
                || name.equals("IRON_ORE")
                || name.equals("GOLD_ORE");
    }

    /**
     * Only the config value is returned; nothing in this class uses it.
     */
    public int itemDespawnExtendSeconds() { return itemDespawnExtendSeconds; }

    private dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule despawnModule() {
        // Looked up under the key item-despawn. The result is null when the module is missing or
        // is not an ItemDespawnModule.
        final Object m = plugin.moduleManager().all().get("item-despawn");
        return m instanceof dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule
                ? (dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule) m
                : null;
    }
}
