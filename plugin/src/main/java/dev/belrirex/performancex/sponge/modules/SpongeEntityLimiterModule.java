/*
 * Caps monsters, animals and ambient mobs per chunk in every world that is not disabled, using a
 * repeating global task. sweep sorts each world's entities by chunk into three maps, one per
 * category, and cullExcess then removes the surplus from each bucket against its own cap. When
 * lag_aware is on, a sweep runs only while the monitor reports lag below the TPS threshold; with
 * it off, a sweep runs every interval. onDisable cancels the task and restores the no-op handle.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.living.Ambient;
import org.spongepowered.api.entity.living.Monster;
import org.spongepowered.api.entity.living.animal.Animal;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * {@code sponge:entity-limiter} - Caps the number of mob entities per chunk to
 * prevent lag spikes in dense areas. Excess hostile/ambient/passive mobs are
 * removed, skipping named mobs and mobs carrying passengers.
 */
public final class SpongeEntityLimiterModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int maxMonstersPerChunk;
    private int maxAnimalsPerChunk;
    private int maxAmbientPerChunk;
    private int checkIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeEntityLimiterModule(SpongeScheduler scheduler, SpongeConfig config,
                                     SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "entity-limiter"; }
    @Override public String displayName() { return "Entity Limiter (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        this.maxMonstersPerChunk = cfg.getInt("max_monsters_per_chunk", 20);
        this.maxAnimalsPerChunk = cfg.getInt("max_animals_per_chunk", 15);
        this.maxAmbientPerChunk = cfg.getInt("max_ambient_per_chunk", 20);
        this.checkIntervalTicks = cfg.getInt("check_interval_ticks", 100);
        this.lagAware = cfg.getBoolean("lag_aware", true);
        this.lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 16.0);
        this.disabledWorlds = cfg.getStringList("disabled_worlds");

        this.sweepTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;

            Map<Long, List<Entity>> monsters = new HashMap<>();
            Map<Long, List<Entity>> animals = new HashMap<>();
            Map<Long, List<Entity>> ambient = new HashMap<>();

            for (Entity entity : world.entities()) {
                if (entity instanceof Player) continue;
                // Entities riding something are left out of the count and are never removed.
                if (entity.vehicle().isPresent()) continue;
                // Shifting a block coordinate right by 4 gives its chunk coordinate, rounding
                // toward negative infinity: block -1 lands in chunk -1 and block 17 in chunk 1.
                long ck = chunkKey(entity.blockPosition().x() >> 4, entity.blockPosition().z() >> 4);
                // The else-if chain puts each entity in one category only, checked in the order
                // Monster, Animal, Ambient; all other entities are ignored.
                if (entity instanceof Monster) {
                    monsters.computeIfAbsent(ck, k -> new ArrayList<>()).add(entity);
                } else if (entity instanceof Animal) {
                    animals.computeIfAbsent(ck, k -> new ArrayList<>()).add(entity);
                } else if (entity instanceof Ambient) {
                    ambient.computeIfAbsent(ck, k -> new ArrayList<>()).add(entity);
                }
            }

            cullExcess(monsters, maxMonstersPerChunk);
            cullExcess(animals, maxAnimalsPerChunk);
            cullExcess(ambient, maxAmbientPerChunk);
        }
    }

    private static void cullExcess(Map<Long, List<Entity>> groups, int max) {
        for (List<Entity> group : groups.values()) {
            // The first max entities, in the order they were collected, are always kept; those
            // from index max onward are the removal candidates.
            if (group.size() <= max) continue;
            for (int i = max; i < group.size(); i++) {
                Entity e = group.get(i);
                // Named entities and entities carrying passengers are skipped, and no earlier
                // entity is removed in their place, so a chunk can stay over its cap. With a cap
                // of 20 and 25 mobs, one of them named among the last five, 21 remain.
                if (e.customName().isPresent()) continue;
                if (!e.passengers().isEmpty()) continue;
                e.remove();
            }
        }
    }

    private static long chunkKey(int cx, int cz) {
        // Packs chunk x into the low 32 bits and chunk z into the high 32 bits. Masking first
        // stops a negative x from sign-extending into z's half, so x = -1 and z = 0 give
        // 0x00000000FFFFFFFF.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
