/*
 * Periodically merges nearby living mobs of one type into a single host entity. The host's count
 * is kept in an in-memory map and, when the persistence API exists, in the entity's persistent
 * data. A global repeating sweep visits each enabled world and groups candidates by EntityType.
 * mergeGroup then folds candidates within mergeRadius into earlier hosts, scheduling removals and
 * renames on each entity's own thread. The death handler reads a host's count and spawns a
 * replacement carrying one fewer. getStackSize, setStackSize and clearStackSize are the only paths
 * to the count and keep map and persistent data in step. onDisable strips names and counts from
 * all stacks.
 */
package dev.belrirex.performancex.modules.mobstacker;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Boss;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Merges nearby mobs of the same type into a single stack entity.
 * The stack size is stored in a {@link PersistentDataContainer} on the
 * stacked (host) entity. Other entities in the stack are removed.
 *
 * <p>If PDC is unavailable, stacking still works but stack size is only
 * stored in memory.</p>
 */
public final class MobStackerModule extends AbstractModule implements Listener {

    public static final String ID = "mob-stacker";

    /**
     * Key for the stack count in persistent data. It stays null when the persistence class is
     * missing, and every helper checks for that.
     */
    private NamespacedKey stackKey;
    /**
     * Maps UUID to stack count, where a missing entry reads as 1. It is written by the sweep, the
     * death handler and scheduled tasks, hence a concurrent map.
     */
    private final ConcurrentHashMap<UUID, Integer> stackSizes = new ConcurrentHashMap<>();

    /**
     * Null when the sweep is not scheduled; reload uses this to decide whether to restart it.
     */
    private TaskHandle sweepTask;

    // config
    private double mergeRadius = 5.0;
    /**
     * A host at or above this count takes no more members, and a merge that would pass it is
     * split.
     */
    private int maxStackSize = 50;
    /**
     * Period of the sweep task. reload restarts the task, so a new value applies.
     */
    private int sweepIntervalTicks = 100;
    private boolean nameVisible = true;
    /**
     * Supports the {size} and {type} placeholders and & colour codes.
     */
    private String nameFormat = "&a×{size} &7{type}";
    private boolean stackMonsters = true;
    private boolean stackAnimals = true;
    /**
     * Covers every mob that is neither Monster nor Animals, not only water mobs.
     */
    private boolean stackWater = true;
    /**
     * When false, a dying stack takes its whole count with it.
     */
    private boolean spawnRemainder = true;
    private final Set<EntityType> blacklist = new HashSet<>();
    private final Set<String> disabledWorlds = new HashSet<>();
    private EntitySkipRules skipRules;
    /**
     * True only after the persistence class was found and the key was built. Otherwise counts live
     * only in stackSizes, which onDisable clears.
     */
    private boolean pdcAvailable = false;

    public MobStackerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Mob Stacker"; }

    @Override
    protected void onEnable() throws Exception {
        // Check if PDC is available
        try {
            // Probes for the class by name, so a server without it loses only persistent storage,
            // not the module.
            Class.forName("org.bukkit.persistence.PersistentDataContainer");
            stackKey = new NamespacedKey(plugin, "stack_size");
            pdcAvailable = true;
        } catch (ClassNotFoundException ignored) {
            pdcAvailable = false;
        }

        readConfig();
        // On a conflict, onEnable returns before registering listeners or the sweep. sweepTask
        // then stays null, and reload will not start the sweep either.
        if (plugin.integrationManager() != null) {
            boolean conflict = plugin.integrationManager().has("rosestacker")
                    || plugin.integrationManager().has("wildstacker")
                    || plugin.integrationManager().has("stackmob")
                    || plugin.integrationManager().has("ultimatestacker");
            if (conflict) {
                plugin.getLogger().warning("[MobStacker] External stacking plugin detected — disabling PX mob stacker to avoid conflicts.");
                return;
            }
        }
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startSweep();
    }

    @Override
    public void reload() {
        boolean wasRunning = sweepTask != null;
        stopSweep();
        readConfig();
        // Restarts only when the sweep was running, so a module left idle by the conflict check
        // stays idle after reload.
        if (wasRunning) startSweep();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopSweep();
        // remove all stack names so they don't persist
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof LivingEntity) {
                    // Only stacks (count above 1) are touched, so names on ordinary mobs, such as
                    // from name tags, are left alone.
                    int size = getStackSize(entity);
                    if (size > 1) {
                        entity.setCustomName(null);
                        entity.setCustomNameVisible(false);
                        clearStackSize(entity);
                    }
                }
            }
        }
        // Entries for entities not found in any loaded world are dropped here as well.
        stackSizes.clear();
    }

    private void startSweep() {
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                new Runnable() { @Override public void run() { sweep(); } });
    }

    private void stopSweep() {
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
    }

    /** Scans the enabled worlds and merges nearby same-type entities. */
    private void sweep() {
        for (World world : plugin.getServer().getWorlds()) {
            // World names are compared lowercase, matching how disabled_worlds is stored.
            if (disabledWorlds.contains(world.getName().toLowerCase())) continue;
            sweepWorld(world);
        }
    }

    private void sweepWorld(World world) {
        // Collect candidates grouped by entity type
        Map<EntityType, List<LivingEntity>> byType = new HashMap<>();
        for (Entity entity : world.getEntities()) {
            if (!(entity instanceof LivingEntity)) continue;
            if (entity instanceof Player) continue;
            LivingEntity le = (LivingEntity) entity;

            // A stack carries this module's own name tag, which the named rule would otherwise skip.
            if (skipRules != null && getStackSize(le) <= 1 && skipRules.shouldSkip(le)) continue;
            if (!isStackable(le)) continue;
            // Grouping is by exact type, so only mobs of the same type ever merge.
            EntityType type = le.getType();
            if (blacklist.contains(type)) continue;

            boolean isMonster = le instanceof Monster;
            boolean isAnimal = le instanceof Animals;
            if (isMonster && !stackMonsters) continue;
            if (isAnimal && !stackAnimals) continue;
            if (!isMonster && !isAnimal && !stackWater) continue; // water/other

            List<LivingEntity> list = byType.get(type);
            if (list == null) { list = new ArrayList<>(); byType.put(type, list); }
            list.add(le);
        }

        // For each type group, merge nearby entities within mergeRadius
        for (List<LivingEntity> group : byType.values()) {
            mergeGroup(group);
        }
    }

    private void mergeGroup(List<LivingEntity> group) {
        // UUIDs of mobs absorbed in this pass. They can be neither host nor candidate again, even
        // though their removal runs later on another thread.
        Set<UUID> consumed = new HashSet<>();
        for (int i = 0; i < group.size(); i++) {
            LivingEntity host = group.get(i);
            if (consumed.contains(host.getUniqueId())) continue;
            if (host.isDead()) continue;

            int hostSize = getStackSize(host);
            // A full host takes nothing. It can still be a candidate of an earlier host, where the
            // overflow branch caps that host and leaves the rest on it.
            if (hostSize >= maxStackSize) continue;

            int sizeBefore = hostSize;
            Location hostLoc = host.getLocation();
            for (int j = i + 1; j < group.size(); j++) {
                LivingEntity candidate = group.get(j);
                if (consumed.contains(candidate.getUniqueId())) continue;
                if (candidate.isDead()) continue;
                if (!isStackable(candidate)) continue;

                // Comparing squared distances avoids a square root: with a radius of 5.0, anything
                // beyond 25.0 is left alone.
                double dist = candidate.getLocation().distanceSquared(hostLoc);
                if (dist > mergeRadius * mergeRadius) continue;

                // absorb candidate into host
                int candidateSize = getStackSize(candidate);
                // Counts add up: a host of 3 and a lone candidate with count 1 give 4.
                int newSize = hostSize + candidateSize;

                // split overflow if exceeds max
                if (newSize > maxStackSize) {
                    // Example with max 50: a host of 45 plus a candidate of 10 gives 55, so the
                    // candidate keeps 5, the host becomes 50, and the loop then stops.
                    int remainder = newSize - maxStackSize;
                    // set candidate to remainder and update name (candidate survives)
                    setStackSize(candidate, remainder);
                    // The candidate is not added to consumed, so when the outer loop reaches it,
                    // it can act as a host for its remainder.
                    plugin.scheduler().runAtEntity(candidate, new Runnable() {
                        @Override public void run() { if (candidate.isValid()) updateName(candidate); }
                    });
                    newSize = maxStackSize;
                } else {
                    // The entity is removed on its own thread, and its size-map entry at once, so
                    // stackSizes does not keep dead UUIDs.
                    plugin.scheduler().runAtEntity(candidate, new Runnable() {
                        @Override public void run() { if (candidate.isValid()) candidate.remove(); }
                    });
                    consumed.add(candidate.getUniqueId());
                    stackSizes.remove(candidate.getUniqueId());
                }

                hostSize = newSize;
                // The host's count is stored after each absorb, so getStackSize sees it at once;
                // only the name waits for a scheduled task.
                setStackSize(host, hostSize);

                // Once the host is full, the remaining candidates wait for later hosts or the next
                // sweep.
                if (hostSize >= maxStackSize) break;
            }
            // Every absorb grows the host, so its name is written once, after the last one.
            if (hostSize != sizeBefore) {
                plugin.scheduler().runAtEntity(host, new Runnable() {
                    @Override public void run() { if (host.isValid()) updateName(host); }
                });
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // The count is read before the map entry is removed, because after removal an in-memory
        // stack would read as 1.
        int size = getStackSize(entity);
        stackSizes.remove(entity.getUniqueId());
        // Ordinary mobs and the last member of a stack stop here.
        if (size <= 1) return;

        if (!spawnRemainder) return;

        // Spawn a new mob at the death location carrying (size - 1).
        final Location loc = entity.getLocation();
        final World world = entity.getWorld();
        final EntityType type = entity.getType();
        // Example: when a stack of 5 dies, a new mob carrying 4 appears; a stack of 2 leaves one
        // plain, unnamed mob.
        final int remainder = size - 1;

        plugin.scheduler().runAtRegion(loc, new Runnable() {
            @Override
            public void run() {
                // A stack that dies in a disabled world does not respawn its remaining count; the
                // check runs when the task executes.
                if (disabledWorlds.contains(world.getName().toLowerCase())) return;
                Entity spawned = world.spawnEntity(loc, type);
                // A remainder of 1 needs no count or name, because a missing entry already reads
                // as 1.
                if (spawned instanceof LivingEntity && remainder > 1) {
                    setStackSize(spawned, remainder);
                    updateName((LivingEntity) spawned);
                }
            }
        });
    }

    // ── PDC helpers ────────────────────────────────────────────

    private int getStackSize(Entity entity) {
        // Lookup order is persistent data, then the map, then 1 for a mob never stacked.
        if (pdcAvailable && stackKey != null) {
            try {
                PersistentDataContainer pdc = ((LivingEntity) entity).getPersistentDataContainer();
                Integer val = pdc.get(stackKey, PersistentDataType.INTEGER);
                if (val != null) return val;
            } catch (Throwable t) { /* PDC not available */ }
        }
        Integer cached = stackSizes.get(entity.getUniqueId());
        return cached != null ? cached : 1;
    }

    private void setStackSize(Entity entity, int size) {
        // The map is always written, so the count is kept even where persistent data is missing or
        // its write fails.
        stackSizes.put(entity.getUniqueId(), size);
        if (pdcAvailable && stackKey != null && entity instanceof LivingEntity) {
            try {
                ((LivingEntity) entity).getPersistentDataContainer().set(stackKey, PersistentDataType.INTEGER, size);
            } catch (Throwable t) { /* PDC not available */ }
        }
    }

    private void clearStackSize(Entity entity) {
        stackSizes.remove(entity.getUniqueId());
        if (pdcAvailable && stackKey != null && entity instanceof LivingEntity) {
            try {
                ((LivingEntity) entity).getPersistentDataContainer().remove(stackKey);
            } catch (Throwable t) { /* PDC not available */ }
        }
    }

    private void updateName(LivingEntity entity) {
        int size = getStackSize(entity);
        // A count of 1 or less clears any name, so a mob left alone after a split loses its label.
        if (size <= 1) {
            entity.setCustomName(null);
            entity.setCustomNameVisible(false);
            return;
        }
        // With names hidden, an existing stack name is left as it is rather than cleared.
        if (!nameVisible) return;
        // Example: ZOMBIE_VILLAGER becomes "Zombie Villager". For a count of 3, the default format
        // yields the colourised form of "&a×3 &7Zombie Villager".
        String typeName = capitalize(entity.getType().name().replace('_', ' ').toLowerCase());
        String name = colorize(nameFormat.replace("{size}", String.valueOf(size)).replace("{type}", typeName));
        entity.setCustomName(name);
        entity.setCustomNameVisible(true);
    }

    /** Rewrites the name of every stack (size above 1) on its own entity thread. */
    public void refreshStackNames() {
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof LivingEntity) || entity instanceof Player) continue;
                if (getStackSize(entity) <= 1) continue;
                final LivingEntity le = (LivingEntity) entity;
                plugin.scheduler().runAtEntity(le, new Runnable() {
                    @Override public void run() { if (le.isValid()) updateName(le); }
                });
            }
        }
    }

    /** The number of stacks (not of the mobs in them) this module tracks (read by the mob_stack_count placeholder). */
    public int lastStackedCount() {
        // Counts only in-memory entries above 1. Stacks whose count exists only in persistent data
        // are not included.
        return (int) stackSizes.values().stream().filter(size -> size > 1).count();
    }

    // ── Stackable checks ───────────────────────────────────────

    private boolean isStackable(LivingEntity entity) {
        // Bosses and players never stack.
        if (entity instanceof Boss) return false;
        if (entity instanceof Player) return false;

        // Respect other custom names (e.g. from a nametag)
        String name = entity.getCustomName();
        if (name != null) {
            // Our own stack name would count — allow if we put it there
            if (getStackSize(entity) <= 1) return false; // someone else named it
        }

        // Don't stack tamed/leashed animals
        if (entity instanceof Tameable && ((Tameable) entity).isTamed()) return false;
        if (entity.isLeashed()) return false;
        // Babies share an EntityType with adults, so without this check they could join adult
        // stacks.
        if (entity instanceof Ageable && !((Ageable) entity).isAdult()) return false;

        return true;
    }

    // ── Utils ──────────────────────────────────────────────────

    private static String colorize(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    private static String capitalize(String s) {
        // Null and empty input is returned unchanged.
        if (s == null || s.isEmpty()) return s;
        String[] words = s.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0)));
                if (w.length() > 1) sb.append(w.substring(1));
            }
            // A space follows every word and trim removes the trailing one; for example, "ender
            // dragon" becomes "Ender Dragon".
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    // ── Config ─────────────────────────────────────────────────

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        mergeRadius = v.positiveDouble("merge_radius", cfg.getDouble("merge_radius", 5.0), 1.0);
        maxStackSize = v.positiveInt("max_stack_size", cfg.getInt("max_stack_size", 50), 1);
        sweepIntervalTicks = v.positiveInt("sweep_interval_ticks", cfg.getInt("sweep_interval_ticks", 100), 20);
        nameVisible = cfg.getBoolean("show_stack_name", true);
        // Existing stack names keep the old format until their count changes or refreshStackNames
        // runs.
        nameFormat = cfg.getString("name_format", "&a×{size} &7{type}");
        stackMonsters = cfg.getBoolean("stack_monsters", true);
        stackAnimals = cfg.getBoolean("stack_animals", true);
        stackWater = cfg.getBoolean("stack_water_mobs", true);
        spawnRemainder = cfg.getBoolean("spawn_remainder_on_death", true);

        blacklist.clear();
        List<String> bl = cfg.getStringList("blacklist");
        for (String s : bl) {
            // Names are uppercased to match EntityType constants; unknown ones are logged and
            // skipped.
            try { blacklist.add(EntityType.valueOf(s.toUpperCase())); }
            catch (IllegalArgumentException e) { plugin.getLogger().warning("[MobStacker] Unknown entity type: " + s); }
        }

        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) if (w != null) disabledWorlds.add(w.toLowerCase());

        // Skip rules are rebuilt on each read. sweepWorld applies them only to mobs that are not
        // yet stacks.
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(cfg.getConfigurationSection("skip"));
    }
}
