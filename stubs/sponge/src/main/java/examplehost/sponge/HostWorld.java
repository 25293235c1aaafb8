// Stand-in for a Sponge server world (Sponge host): blocks, block entities, entities and game rules as plain records.
package examplehost.sponge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.entity.BlockEntity;
import org.spongepowered.api.block.entity.carrier.Hopper;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.world.gamerule.GameRule;
import org.spongepowered.api.world.gamerule.GameRules;
import org.spongepowered.api.world.server.ServerLocation;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.api.world.server.storage.ServerWorldProperties;
import org.spongepowered.math.vector.Vector3d;
import org.spongepowered.math.vector.Vector3i;

public final class HostWorld implements ServerWorld, ServerWorldProperties {

    static final BlockType AIR = new BlockType.Keyed(ResourceKey.minecraft("air"));
    static final BlockType HOPPER = new BlockType.Keyed(ResourceKey.minecraft("hopper"));

    private final HostServer server;
    private final ResourceKey key;
    final Map<Vector3i, BlockType> blocks = new LinkedHashMap<>();
    final Map<Vector3i, BlockEntity> blockEntities = new LinkedHashMap<>();
    final Map<Integer, HostEntity> entities = new LinkedHashMap<>();
    private final Map<GameRule<?>, Object> gameRules = new LinkedHashMap<>();

    HostWorld(HostServer server, ResourceKey key) {
        this.server = server;
        this.key = key;
        gameRules.put(GameRules.MOB_GRIEFING.get(), GameRules.MOB_GRIEFING.get().defaultValue());
        gameRules.put(GameRules.RANDOM_TICK_SPEED.get(), GameRules.RANDOM_TICK_SPEED.get().defaultValue());
    }

    /** The block entity of a hopper block: the game's hopper, whose cooldown runs down each tick. */
    static final class HopperEntity extends HopperBlockEntity implements Hopper {
        private final ServerLocation location;

        HopperEntity(ServerLocation location) {
            super(new BlockPos(location.blockX(), location.blockY(), location.blockZ()));
            this.location = location;
        }

        @Override public ServerLocation serverLocation() { return location; }
    }

    void tick() {
        for (BlockEntity blockEntity : blockEntities.values()) {
            if (blockEntity instanceof HopperEntity hopper) hopper.tick();
        }
    }

    BlockType block(Vector3i position) { return blocks.getOrDefault(position, AIR); }

    void setBlock(Vector3i position, BlockType type) {
        if (type.equals(AIR)) blocks.remove(position);
        else blocks.put(position, type);
        if (type.equals(HOPPER)) blockEntities.put(position, new HopperEntity(location(position.toDouble())));
        else blockEntities.remove(position);
    }

    ServerLocation location(Vector3d position) { return ServerLocation.of(key, position); }

    @Override public ResourceKey key() { return key; }

    @Override
    public Collection<? extends Entity> entities() { return List.copyOf(entities.values()); }

    @Override
    public Collection<? extends BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    @Override public ServerWorldProperties properties() { return this; }

    /** Writes the world's blocks and entities as text under world/&lt;name&gt;/ in the game directory. */
    @Override
    public boolean save() throws IOException {
        Path directory = server.gameDirectory().resolve("world").resolve(key.value());
        Files.createDirectories(directory);
        List<String> lines = new ArrayList<>();
        blocks.forEach((position, type) -> lines.add("block " + type.key(null).asString() + " " + position.x() + " " + position.y() + " " + position.z()));
        entities.values().forEach(entity -> lines.add("entity " + entity.describe()));
        Files.write(directory.resolve("world.txt"), lines);
        server.print("host", "saved world " + key.asString());
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V gameRule(GameRule<V> gameRule) { return (V) gameRules.getOrDefault(gameRule, gameRule.defaultValue()); }

    @Override
    public <V> void setGameRule(GameRule<V> gameRule, V value) { gameRules.put(gameRule, value); }

    @Override public Map<GameRule<?>, ?> gameRules() { return Map.copyOf(gameRules); }
}
