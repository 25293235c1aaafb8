/*
 * Keeps villager numbers per dimension under a cap and turns off AI for villagers with no player
 * in range, using a repeating sweep plus a breeding handler. The sweep counts villagers in each
 * non-disabled dimension into worldCounts and discards the lowest-tickCount extras over
 * maxPerWorld. It then sets NoAi on villagers farther than the active radius from every player in
 * that level, recording them in frozen. The BreedingHandler cancels a villager baby spawn when the
 * last sweep's count has reached the cap. onDisable cancels the sweep, unregisters the handler and
 * restores AI on loaded villagers recorded in frozen.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ForgeVillagerOptimizerModule extends ForgeAbstractModule {

    private int maxPerWorld;
    private int noAiRadius;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagNoAiRadius;
    private boolean limitBreeding;
    private long sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;

    private TaskHandle sweepTask = TaskHandle.NOOP;
    private BreedingHandler breedingHandler;
    /**
     * Villager count per dimension as of the last sweep, read by BreedingHandler; disabled worlds
     * never get an entry.
     */
    private final ConcurrentHashMap<String, Integer> worldCounts = new ConcurrentHashMap<>();
    /** Villagers whose AI this module turned off and has not yet given back. */
    private final Set<UUID> frozen = new HashSet<>();

    public ForgeVillagerOptimizerModule(ForgeScheduler scheduler, ForgeConfig config,
                                         ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "villager-optimizer"; }
    @Override public String displayName() { return "Villager Optimizer (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig(id());
        maxPerWorld        = cfg.getInt("max_per_world", 100);
        noAiRadius         = cfg.getInt("no_ai_radius", 48);
        lagAware           = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold    = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagNoAiRadius      = cfg.getInt("lag_aware.no_ai_radius", 24);
        limitBreeding      = cfg.getBoolean("limit_breeding", true);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 100);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        breedingHandler = new BreedingHandler();
        NeoForge.EVENT_BUS.register(breedingHandler);

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        worldCounts.clear();
        if (breedingHandler != null) {
            NeoForge.EVENT_BUS.unregister(breedingHandler);
            breedingHandler = null;
        }
        // Re-enable AI on every loaded villager this module disabled
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Only currently loaded villagers are reached here; UUIDs of villagers not loaded stay in
        // frozen.
        if (server != null) {
            for (ServerLevel level : server.getAllLevels()) {
                for (Entity e : level.getAllEntities()) {
                    if (e instanceof Villager v && frozen.remove(v.getUUID())) {
                        v.setNoAi(false);
                    }
                }
            }
        }
    }

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Example with defaults: while lagging against 16 TPS the radius drops from 48 to 24
        // blocks, so more villagers lose AI.
        int activeRadius = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagNoAiRadius : noAiRadius;

        for (ServerLevel level : server.getAllLevels()) {
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) continue;

            // Collect all villagers in this world
            List<Villager> villagers = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Villager v) villagers.add(v);
            }
            // The count is stored before any discards, so with 120 villagers and a cap of 100 it
            // records 120, discards 20, and breeding stays blocked until the next sweep.
            worldCounts.put(worldId, villagers.size());

            // Cap per world — discard the ones with the lowest tick count first
            if (maxPerWorld > 0 && villagers.size() > maxPerWorld) {
                // Sorting by ascending tickCount puts the villagers with the fewest ticks first,
                // so those are the ones discarded.
                villagers.sort(Comparator.comparingInt(v -> v.tickCount));
                int toRemove = villagers.size() - maxPerWorld;
                for (int i = 0; i < toRemove; i++) {
                    Villager v = villagers.get(i);
                    if (v.isAlive()) v.discard();
                }
            }

            // Disable AI for villagers far from all players
            List<ServerPlayer> players = level.players();
            // Comparing squared distances avoids a square root; radius 48 gives 2304.
            int radiusSq = activeRadius * activeRadius;
            for (Villager v : villagers) {
                // Skips villagers discarded just above.
                if (!v.isAlive()) continue;
                boolean nearPlayer = false;
                // With no players in the level, nearPlayer stays false and every live villager
                // loses AI.
                if (!players.isEmpty()) {
                    double vx = v.getX(), vy = v.getY(), vz = v.getZ();
                    for (ServerPlayer p : players) {
                        double dx = p.getX() - vx, dy = p.getY() - vy, dz = p.getZ() - vz;
                        // Distance is measured in three dimensions, so height difference counts
                        // toward the radius.
                        if (dx*dx + dy*dy + dz*dz <= radiusSq) {
                            nearPlayer = true;
                            break;
                        }
                    }
                }
                boolean shouldHaveAi = nearPlayer;
                // setNoAi is called only when a change is needed, and AI is given back only to
                // villagers this module froze.
                if (!shouldHaveAi) {
                    // Villagers that already had NoAi are not added to frozen, so this module
                    // never turns their AI back on.
                    if (!v.isNoAi()) {
                        v.setNoAi(true);
                        frozen.add(v.getUUID());
                    }
                } else if (frozen.remove(v.getUUID())) {
                    v.setNoAi(false);
                }
            }
        }
    }

    private final class BreedingHandler {
        @SubscribeEvent
        public void onBabySpawn(BabyEntitySpawnEvent event) {
            if (!isEnabled()) return;
            if (!limitBreeding) return;
            // Only parent A is checked for being a villager.
            if (!(event.getParentA() instanceof Villager)) return;

            if (!(event.getParentA().level() instanceof ServerLevel level)) return;
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) return;

            if (maxPerWorld > 0) {
                // Null when no sweep has counted this world yet, and breeding is allowed in that
                // case.
                Integer count = worldCounts.get(worldId);
                if (count != null && count >= maxPerWorld) {
                    event.setCanceled(true);
                }
            }
        }
    }
}
