// Stand-in for Minecraft (not the real game).
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level implements ServerLevelAccessor {

    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    /** Block actions queued in this tick, run at its end. */
    private final List<BlockEventData> blockEvents = new ArrayList<>();
    private long blockEventsRun;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public GameRules getGameRules() { return gameRules; }
    public LevelTicks<Block> getBlockTicks() { return blockTicks; }
    public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }

    public void blockEvent(BlockEventData event) { blockEvents.add(event); }
    /** How many queued block actions this world has run so far. */
    public long blockEventsRun() { return blockEventsRun; }

    /** The world's part of a tick: due block and fluid updates, then the queued block actions. */
    public void tick(long gameTime) {
        blockTicks.tick(gameTime);
        fluidTicks.tick(gameTime);
        blockEventsRun += blockEvents.size();
        blockEvents.clear();
    }

    /** A copy, so callers may discard while iterating. */
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities); }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }
}
