/*
 * Gives dropped item entities a countdown and a floating label showing name, stack count and time
 * left. Bukkit listeners call onItemSpawn, onItemMerge, onItemRemoved and onChunkLoadItem. Those
 * methods keep the shared tracked map of item UUID to TrackedItem in step with the ItemTimerStore
 * and the chosen label renderer. ItemDespawnTickLoop receives the same map and is started at the
 * configured tick period. onEnable must run before any callback, since it builds the store and
 * renderer the callbacks use. Durations come from a per-type override, then a per-world override,
 * then the default, and zero or less means the item never expires.
 */
package dev.belrirex.performancex.modules.itemdespawn;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.nms.NmsAdapter;
import dev.belrirex.performancex.integrations.XPickupIntegration;
import dev.belrirex.performancex.modules.itemdespawn.commands.DespawnSubcommand;
import dev.belrirex.performancex.modules.itemdespawn.listeners.ChunkLoadListener;
import dev.belrirex.performancex.modules.itemdespawn.listeners.ItemMergeListener;
import dev.belrirex.performancex.modules.itemdespawn.listeners.ItemRemoveListener;
import dev.belrirex.performancex.modules.itemdespawn.listeners.ItemSpawnListener;
import dev.belrirex.performancex.modules.itemdespawn.rarity.Rarity;
import dev.belrirex.performancex.modules.itemdespawn.rarity.RarityTable;
import dev.belrirex.performancex.modules.itemdespawn.renderers.CustomNameLabelRenderer;
import dev.belrirex.performancex.modules.itemdespawn.renderers.EntityLabelRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public final class ItemDespawnModule extends AbstractModule {

    public static final String ID = "item-despawn";

    /**
     * Keyed by item UUID. A concurrent map is used because the tick loop shares it and listener
     * callbacks and entity-scheduled tasks update it, and these may run off the main thread, as
     * onItemRemoved checks.
     */
    private final ConcurrentHashMap<UUID, TrackedItem> tracked = new ConcurrentHashMap<>();
    private final ItemTypeMatcher matcher = new ItemTypeMatcher();
    private final RarityTable rarityTable = new RarityTable();

    private ItemTimerStore store;
    private ItemLabelRenderer renderer;
    private ItemDespawnTickLoop loop;
    /**
     * Every listener added through registerListener, kept so onDisable can unregister each one.
     */
    private final List<Listener> listeners = new ArrayList<>();

    private long defaultDurationSeconds = 300L;
    private boolean resetOnStackChange = true;
    private long updatePeriodTicks = 5L;
    private String labelFormat = "<gray><name> <yellow>x<count> <gold><time>";
    private boolean hideWhenNoPlayerNearby = false;
    private int hidePlayerRange = 24;

    /**
     * Keys are ItemTypeKey strings in namespace:path form and values are seconds, where zero or
     * less means never expire.
     */
    private final Map<String, Long> typeOverrides = new HashMap<>();
    /**
     * Keys are lowercased world names, so lookups ignore case.
     */
    private final Map<String, Long> worldOverrides = new HashMap<>();
    private String bypassPermission = "performancex.bypass.itemdespawn";

    private String skipMetadataKey = "performancex:skip";
    /**
     * Holds lowercased names, and isWorldDisabled lowercases before checking.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * An optional hook that resolveCount reads once into a local. It is volatile so a resolver set
     * from another thread is seen by label formatting.
     */
    private volatile Function<Item, Integer> countResolver;
    public void setCountResolver(Function<Item, Integer> resolver) {
        this.countResolver = resolver;
    }

    /**
     * Sentinel end time for items that never expire. The methods below compare against
     * Long.MAX_VALUE directly, which is the same value.
     */
    public static final long NEVER_EXPIRES = Long.MAX_VALUE;

    public ItemDespawnModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Item Despawn"; }

    public ItemTypeMatcher matcher()         { return matcher;     }
    public RarityTable     rarityTable()     { return rarityTable; }
    public ItemTimerStore  store()           { return store;       }
    public ItemLabelRenderer renderer()      { return renderer;    }
    public int trackedCount()                { return tracked.size(); }
    public boolean isTracked(Item item)      { return item != null && tracked.containsKey(item.getUniqueId()); }
    public boolean hideWhenNoPlayerNearby()  { return hideWhenNoPlayerNearby; }
    public int     hidePlayerRange()         { return hidePlayerRange;        }

    /**
     * An untracked item has no time left, and an item with the never-expires end time always has
     * some.
     */
    public boolean hasTimeRemaining(Item item) {
        if (item == null) return false;
        TrackedItem t = tracked.get(item.getUniqueId());
        if (t == null) return false;
        return t.endsAt == Long.MAX_VALUE || t.endsAt > System.currentTimeMillis();
    }

    /**
     * Untracked items are left alone. The new end time is measured from now, so a stack with 10
     * seconds left and a 300-second duration goes back to 300 seconds. The store is reset
     * alongside the in-memory record.
     */
    public void resetTimer(Item item) {
        if (item == null) return;
        TrackedItem t = tracked.get(item.getUniqueId());
        if (t != null) {
            long durMs = computeDurationMillis(item);
            t.endsAt = (durMs == Long.MAX_VALUE) ? Long.MAX_VALUE : System.currentTimeMillis() + durMs;
            t.lastSecondsShown = -1;
            store.reset(item);
        }
    }

    @Override
    protected void onEnable() throws Exception {
        // readConfig must come before loop.start, which uses updatePeriodTicks. The store and
        // renderer must exist before the listeners are registered, because their callbacks use
        // both.
        readConfig();
        rarityTable.load(plugin.configManager().getModuleConfig("item-rarity"));
        store = new ItemTimerStore(plugin.nmsAdapter());
        renderer = buildRenderer();
        registerListener(new ItemSpawnListener(this));
        registerListener(new ItemMergeListener(this));
        registerListener(new ItemRemoveListener(this));
        registerListener(new ChunkLoadListener(this));
        loop = new ItemDespawnTickLoop(plugin, this, tracked);
        loop.start(updatePeriodTicks);

        // Items already lying in loaded chunks get no load event now, so they are scanned two
        // ticks later. Only those with a stored timer are re-tracked by onChunkLoadItem.
        plugin.scheduler().runLaterGlobal(2L, new Runnable() { @Override public void run() { scanLoadedChunks(); } });

        // The subcommand is registered only when a root command exists, and onDisable unregisters
        // it under the name despawn.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new DespawnSubcommand(plugin));
        }
    }

    @Override
    protected void onDisable() throws Exception {

        // Shutdown goes command, then tick loop, then listeners, so no new callbacks add records
        // while labels are removed and the map is cleared.
        try {
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("despawn");
        } catch (Throwable ignored) {}
        if (loop != null) { loop.stop(); loop = null; }
        for (Listener l : listeners) HandlerList.unregisterAll(l);
        listeners.clear();
        for (TrackedItem t : tracked.values()) {

            final Entity label = t.label();
            if (label != null && label.isValid()) {
                try {
                    // Label removal is scheduled on the label's own entity thread. If scheduling
                    // itself throws, removal is tried directly instead.
                    plugin.scheduler().runAtEntity(label, new Runnable() { @Override public void run() { try { label.remove(); } catch (Throwable ignored) {} } });
                } catch (Throwable ignored) { try { label.remove(); } catch (Throwable e) {} }
            }
        }
        // Only the in-memory records are dropped here, and the store is left untouched.
        tracked.clear();
    }

    /**
     * Each chunk is wrapped in its own try, so one failing chunk does not stop the rest of the
     * scan. Disabled worlds are skipped entirely.
     */
    private void scanLoadedChunks() {
        try {
            for (World world : plugin.getServer().getWorlds()) {
                if (isWorldDisabled(world.getName())) continue;
                for (Chunk chunk : world.getLoadedChunks()) {
                    try {
                        for (Entity entity : chunk.getEntities()) {
                            if (entity instanceof Item) onChunkLoadItem((Item) entity);
                        }
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
    }

    private void registerListener(Listener l) {
        plugin.getServer().getPluginManager().registerEvents(l, plugin);
        listeners.add(l);
    }

    /**
     * Reads label.renderer case-insensitively. Any unknown value, or a missing label section,
     * falls back to an entity renderer of kind AUTO.
     */
    private ItemLabelRenderer buildRenderer() {
        ConfigurationSection cfg = plugin.configManager().getModuleConfig(ID).getConfigurationSection("label");
        String kind = cfg != null ? cfg.getString("renderer", "auto") : "auto";
        if ("custom_name".equalsIgnoreCase(kind)) return new CustomNameLabelRenderer();
        if ("text_display".equalsIgnoreCase(kind)) return new EntityLabelRenderer(plugin.nmsAdapter(), NmsAdapter.LabelKind.TEXT_DISPLAY);
        if ("armor_stand".equalsIgnoreCase(kind))  return new EntityLabelRenderer(plugin.nmsAdapter(), NmsAdapter.LabelKind.ARMOR_STAND);
        return new EntityLabelRenderer(plugin.nmsAdapter(), NmsAdapter.LabelKind.AUTO);
    }

    /**
     * The duration defaults are reset before reading. The label settings keep their current values
     * when the label section is absent.
     */
    private void readConfig() {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        ConfigurationSection cfg = plugin.configManager().getModuleConfig(ID);

        defaultDurationSeconds = 300L;
        resetOnStackChange = true;
        // The default is read before the overrides below, because each override without its own
        // duration_seconds falls back to this value.
        if (cfg.isConfigurationSection("defaults")) {
            ConfigurationSection d = cfg.getConfigurationSection("defaults");
            defaultDurationSeconds = d.getLong("duration_seconds", 300L);
            resetOnStackChange     = d.getBoolean("reset_on_stack_change", true);
        }

        if (cfg.isConfigurationSection("label")) {
            ConfigurationSection l = cfg.getConfigurationSection("label");
            updatePeriodTicks = v.positiveLong("label.update_interval_ticks",
                    l.getLong("update_interval_ticks", 5L), 5L);
            labelFormat = l.getString("format", labelFormat);
            hideWhenNoPlayerNearby = l.getBoolean("hide_when_no_player_nearby", false);
            // The range is clamped to at least 1, so 0 or a negative value becomes 1.
            hidePlayerRange        = Math.max(1, l.getInt("hide_player_range", 24));
        }

        typeOverrides.clear();
        if (cfg.isConfigurationSection("overrides")) {
            ConfigurationSection o = cfg.getConfigurationSection("overrides");
            for (String key : o.getKeys(false)) {
                ConfigurationSection sub = o.getConfigurationSection(key);
                if (sub == null) continue;
                long secs = sub.getLong("duration_seconds", defaultDurationSeconds);
                // A later key that normalises to the same string overwrites the earlier entry.
                typeOverrides.put(ItemTypeKey.of(key).toString(), secs);
            }
        }

        worldOverrides.clear();
        if (cfg.isConfigurationSection("worlds")) {
            ConfigurationSection w = cfg.getConfigurationSection("worlds");
            for (String world : w.getKeys(false)) {
                ConfigurationSection sub = w.getConfigurationSection(world);
                if (sub == null) continue;
                long secs = sub.getLong("duration_seconds", defaultDurationSeconds);
                worldOverrides.put(world.toLowerCase(), secs);
            }
        }

        bypassPermission = cfg.getString("bypass_permission", bypassPermission);
        skipMetadataKey  = cfg.getString("skip_metadata_key", "performancex:skip");
        disabledWorlds.clear();
        // Null entries are skipped, and names are lowercased to match isWorldDisabled.
        for (String s : cfg.getStringList("disabled_worlds")) if (s != null) disabledWorlds.add(s.toLowerCase());
    }

    public String skipMetadataKey() { return skipMetadataKey; }

    public boolean isWorldDisabled(String worldName) {
        return worldName != null && disabledWorlds.contains(worldName.toLowerCase());
    }

    /**
     * Zero or negative seconds map to Long.MAX_VALUE, meaning never expire. Otherwise 300 seconds
     * becomes 300000 ms.
     */
    private long computeDurationMillis(Item item) {
        long secs = computeDurationSeconds(item);
        if (secs <= 0) return Long.MAX_VALUE;
        return secs * 1000L;
    }

    /**
     * The order of precedence is per-type override, then per-world override, then the default.
     * Type override keys are stored as "namespace:path", so "diamond" and "minecraft:diamond"
     * both match a dropped diamond.
     */
    private long computeDurationSeconds(Item item) {
        ItemTypeKey key = matcher.resolve(item);
        Long perType = typeOverrides.get(key.toString());
        if (perType != null) return perType;
        if (item.getWorld() != null) {
            // World names are matched in lowercase, the same way they were stored by readConfig.
            Long perWorld = worldOverrides.get(item.getWorld().getName().toLowerCase());
            if (perWorld != null) return perWorld;
        }
        return defaultDurationSeconds;
    }

    /**
     * The name is the stack's display name if it has one, else the prettified material name, and a
     * failure while reading meta falls back to the material. A rarity with animation frames
     * supplies the template for animFrame instead of labelFormat. With the default format, an
     * unnamed stack of 3 diamond swords at 75 seconds gives <gray>Diamond Sword <yellow>x3
     * <gold>1:15.
     */
    public String formatLabel(Item item, int secondsRemaining, Rarity rarity, int animFrame) {
        ItemStack stack = item == null ? null : item.getItemStack();
        Material mat = stack == null ? Material.AIR : stack.getType();
        String name;
        try {
            if (stack != null && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
                name = stack.getItemMeta().getDisplayName();
            } else {
                name = prettify(mat == null ? "Item" : mat.name());
            }
        } catch (Throwable t) {
            name = mat == null ? "Item" : prettify(mat.name());
        }
        int count = resolveCount(item);
        String time = formatDuration(secondsRemaining);
        String fmt = (rarity != null && rarity.hasFrames()) ? rarity.frameFormat(animFrame) : labelFormat;
        return fmt
                .replace("<name>",   name)
                .replace("<count>",  String.valueOf(count))
                .replace("<time>",   time)
                .replace("<rarity>", rarity != null ? rarity.display : "");
    }

    /**
     * Gives the default-format label with no rarity and animation frame 0.
     */
    public String formatLabel(Item item, int secondsRemaining) {
        return formatLabel(item, secondsRemaining, null, 0);
    }

    /**
     * A resolver result is used only when it is positive. Null, zero, a negative value or a thrown
     * exception fall through to the stack amount, and a missing stack or a failure gives 0.
     */
    private int resolveCount(Item item) {
        Function<Item, Integer> r = countResolver;
        if (r != null) {
            try {
                Integer v = r.apply(item);
                if (v != null && v > 0) return v;
            } catch (Throwable ignored) {}
        }
        try {
            ItemStack s = item.getItemStack();
            return s == null ? 0 : s.getAmount();
        } catch (Throwable t) { return 0; }
    }

    /**
     * Example: DIAMOND_SWORD becomes diamond sword, then Diamond Sword, since the first letter and
     * each letter after whitespace are capitalised.
     */
    private String prettify(String enumName) {
        String s = enumName.replace('_', ' ').toLowerCase();
        StringBuilder sb = new StringBuilder(s.length());
        boolean cap = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) { sb.append(c); cap = true; }
            else if (cap) { sb.append(Character.toUpperCase(c)); cap = false; }
            else            sb.append(c);
        }
        return sb.toString();
    }

    private String formatDuration(int seconds) {
        // Negative seconds mean never expires. For example, 45 gives 45s, 75 gives 1:15 and 3600
        // gives 60:00, because minutes are not split into hours.
        if (seconds < 0) return "∞";
        if (seconds < 60) return seconds + "s";
        int m = seconds / 60, s = seconds % 60;
        return m + ":" + (s < 10 ? "0" + s : s);
    }

    public void onItemSpawn(Item item) {
        if (item == null) return;
        // Items flagged with the skip metadata key are ignored. So are items the xpickup
        // integration asks to skip near a player.
        if (item.hasMetadata(skipMetadataKey)) return;
        XPickupIntegration xp = plugin.integrationManager() != null
                ? plugin.integrationManager().as("xpickup", XPickupIntegration.class) : null;
        if (xp != null && xp.shouldSkipNearPlayer(item.getLocation())) return;

        ItemTypeKey key = matcher.resolve(item);
        Rarity rarity = rarityTable.resolveByKey(key);

        long durMs = computeDurationMillis(item);
        long endsAt = (durMs == Long.MAX_VALUE) ? Long.MAX_VALUE : System.currentTimeMillis() + durMs;
        // These are the seconds for the first label. A 300000 ms duration gives 300, while -1
        // makes formatDuration show the infinity sign.
        int initialSecs = (durMs == Long.MAX_VALUE) ? -1 : (int) (durMs / 1000L);

        // The store also receives seconds, with -1 meaning the item never expires.
        store.start(item, durMs == Long.MAX_VALUE ? -1L : durMs / 1000L);
        Entity label = renderer.attach(item, formatLabel(item, initialSecs, rarity, 0));

        TrackedItem rec = new TrackedItem(item, label, endsAt, rarity);
        tracked.put(item.getUniqueId(), rec);

        // The drop sound plays on the item's entity thread, and only if the item is still valid
        // when the task runs.
        if (rarity != null && rarity.hasDropSound()) {
            final Rarity finalRarity = rarity; final Item finalItem = item;
            plugin.scheduler().runAtEntity(item, new Runnable() {
                @Override public void run() { if (finalItem.isValid()) try { finalRarity.playDropSound(finalItem.getLocation()); } catch (Throwable ignored) {} }
            });
        }
    }

    public void onItemMerge(Item survivor, Item dying) {
        // The dying stack is untracked first. If resetOnStackChange is off, the survivor keeps its
        // timer untouched.
        if (dying != null) onItemRemoved(dying);
        if (survivor != null && resetOnStackChange) {
            TrackedItem t = tracked.get(survivor.getUniqueId());
            if (t == null) {
                // An untracked survivor is handled as a fresh spawn, which gives it a full timer
                // and a new label.
                onItemSpawn(survivor);
                return;
            }
            resetTimer(survivor);
            // The merge sound follows the same pattern as the drop sound, scheduled on the
            // survivor and skipped if it is no longer valid.
            if (t.rarity != null && t.rarity.hasMergeSound()) {
                final Rarity r = t.rarity; final Item finalSurvivor = survivor;
                plugin.scheduler().runAtEntity(survivor, new Runnable() {
                    @Override public void run() { if (finalSurvivor.isValid()) try { r.playMergeSound(finalSurvivor.getLocation()); } catch (Throwable ignored) {} }
                });
            }
        }
    }

    public void onItemRemoved(Item item) {
        if (item == null) return;
        // remove is atomic, so only one caller gets the record and detaches its label. The store
        // entry is cleared further down whether or not the item was tracked.
        TrackedItem t = tracked.remove(item.getUniqueId());
        if (t != null) {
            final Entity label = t.label();
            if (label != null) {
                final ItemLabelRenderer r = renderer;
                final Item finalItem = item;

                // Detach right away on the main thread, otherwise schedule it on the label's region
                if (Bukkit.isPrimaryThread()) {
                    try { r.detach(finalItem, label); } catch (Throwable ignored) {}
                } else {
                    Runnable detach = new Runnable() { @Override public void run() { try { r.detach(finalItem, label); } catch (Throwable ignored) {} } };
                    // The same detach task is passed for both callbacks of runAtEntity.
                    plugin.scheduler().runAtEntity(label, detach, detach);
                }
            }
        }
        try { store.clear(item); } catch (Throwable ignored) {}
    }

    public void onChunkLoadItem(Item item) {
        if (item == null) return;
        // An item is re-tracked only if it is not already in the map and the store holds a timer
        // with a non-negative end time. Items never given a timer stay unlabelled.
        if (tracked.containsKey(item.getUniqueId())) return;
        if (!store.isTracked(item)) return;
        long ends = store.endsAt(item);
        if (ends < 0) return;

        // Label entities already riding the item are removed first, so the new attach does not add
        // a second label.
        if (renderer.usesSeparateEntity()) stripLabelPassengers(item);
        Rarity rarity = rarityTable.resolveByKey(matcher.resolve(item));
        // Remaining seconds are clamped to at least 1. An end time 400 ms away and one already
        // passed both show 1s.
        int secs = (ends == Long.MAX_VALUE) ? -1 : (int) Math.max(1, (ends - System.currentTimeMillis()) / 1000L);
        Entity label = renderer.attach(item, formatLabel(item, secs, rarity, 0));
        tracked.put(item.getUniqueId(), new TrackedItem(item, label, ends, rarity));
    }

    /** Removes every label-looking passenger riding the item. Runs on the item's own thread. */
    public void stripLabelPassengers(Item item) {
        if (item == null) return;
        try {
            // The passenger list is copied because removing a passenger changes it during
            // iteration.
            for (Entity passenger : new ArrayList<>(item.getPassengers())) {
                if (isLabelEntity(passenger)) passenger.remove();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Drops every label and tracked entry, then re-tracks the items of the loaded chunks from
     * their stored timers, so each gets one fresh label.
     */
    public void purgeAndRefreshLabels() {
        // Iterates over a copy of the records. A record whose item is null only gets its label
        // removed, on the label's own thread.
        for (TrackedItem t : new ArrayList<>(tracked.values())) {
            final Item item = t.item();
            final Entity label = t.label();
            if (item == null) {
                if (label != null) plugin.scheduler().runAtEntity(label, new Runnable() { @Override public void run() { try { label.remove(); } catch (Throwable ignored) {} } });
                continue;
            }
            plugin.scheduler().runAtEntity(item, new Runnable() {
                @Override public void run() {
                    try { renderer.detach(item, label); } catch (Throwable ignored) {}
                    stripLabelPassengers(item);
                }
            });
        }
        // The map is cleared at once while the detach tasks run later. The rescan two ticks on
        // restores entries from the store.
        tracked.clear();
        plugin.scheduler().runLaterGlobal(2L, new Runnable() { @Override public void run() { scanLoadedChunks(); } });
    }

    private static boolean isLabelEntity(Entity e) {
        if (e == null) return false;
        EntityType type = e.getType();
        // The type is compared by name rather than by enum constant. Any text display counts as a
        // label, but an armor stand counts only when it is both invisible and a marker.
        if (type.name().equals("TEXT_DISPLAY")) return true;
        if (e instanceof ArmorStand) {
            ArmorStand as = (ArmorStand) e;
            return !as.isVisible() && as.isMarker();
        }
        return false;
    }
}
