// Stand-in for Sponge entities (Sponge host): type, place, name, flags and a data map; no physics or AI.
package examplehost.sponge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.data.Key;
import org.spongepowered.api.data.Keys;
import org.spongepowered.api.data.value.ListValue;
import org.spongepowered.api.data.value.Value;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.EntityType;
import org.spongepowered.api.entity.Item;
import org.spongepowered.api.entity.explosive.fused.PrimedTNT;
import org.spongepowered.api.entity.hanging.ItemFrame;
import org.spongepowered.api.entity.living.Ambient;
import org.spongepowered.api.entity.living.Living;
import org.spongepowered.api.entity.living.Monster;
import org.spongepowered.api.entity.living.animal.Animal;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.entity.living.trader.Villager;
import org.spongepowered.api.entity.projectile.Projectile;
import org.spongepowered.api.item.inventory.ItemStackSnapshot;
import org.spongepowered.api.world.server.ServerLocation;
import org.spongepowered.math.vector.Vector3d;

public class HostEntity implements Entity {

    /** What the host knows of each entity type it can spawn. */
    private static final Map<String, String> KINDS = new HashMap<>();

    static {
        kind("monster", "zombie", "husk", "drowned", "skeleton", "stray", "creeper", "spider", "cave_spider",
                "enderman", "witch", "slime", "blaze", "zombified_piglin", "phantom", "pillager");
        kind("animal", "cow", "pig", "sheep", "chicken", "horse", "rabbit", "goat", "wolf", "cat", "llama");
        kind("ambient", "bat");
        kind("villager", "villager");
        kind("player", "player");
        kind("item", "item");
        kind("item_frame", "item_frame", "glow_item_frame");
        kind("tnt", "tnt");
        kind("projectile", "arrow", "spectral_arrow", "trident", "snowball", "egg", "ender_pearl", "fireball",
                "small_fireball");
        kind("living", "armor_stand");
        kind("other", "falling_block", "minecart", "boat", "experience_orb", "tnt_minecart");
    }

    private static void kind(String kind, String... types) {
        for (String type : types) KINDS.put(type, kind);
    }

    final int id;
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType<?> type;
    final HostWorld world;
    Vector3d position;
    private boolean removed;
    private final Map<Key<?>, Object> data = new HashMap<>();
    /**
     * Keys outside this set are dropped by offer and read back as empty, whereas real Sponge
     * entities support many more keys, such as health on living ones.
     */
    private final Set<Key<?>> supported = new HashSet<>(Set.of(Keys.CUSTOM_NAME, Keys.IS_CUSTOM_NAME_VISIBLE));
    HostEntity vehicle;
    final List<Entity> passengers = new ArrayList<>();

    HostEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) {
        this.id = id;
        this.type = type;
        this.world = world;
        this.position = position;
        data.put(Keys.IS_CUSTOM_NAME_VISIBLE, false);
    }

    /** A new entity of the type, not yet in its world. */
    static HostEntity create(HostServer server, String typeName, HostWorld world, Vector3d position) {
        ResourceKey key = ResourceKey.resolve(typeName);
        String kind = KINDS.get(key.value());
        // Only type names in the fixed table above can be created here, while real Sponge can
        // create any registered entity type.
        if (kind == null) throw new IllegalArgumentException("unknown entity type " + typeName + "; known: " + KINDS.keySet());
        EntityType<?> type = new EntityType.Keyed<>(key);
        int id = server.nextEntityId();
        HostEntity entity = switch (kind) {
            case "monster" -> new MonsterEntity(id, type, world, position);
            case "animal" -> new AnimalEntity(id, type, world, position);
            case "ambient" -> new AmbientEntity(id, type, world, position);
            case "villager" -> new VillagerEntity(id, type, world, position);
            case "item" -> new ItemEntity(id, type, world, position);
            case "item_frame" -> new ItemFrameEntity(id, type, world, position);
            case "tnt" -> new TntEntity(id, type, world, position);
            case "projectile" -> new ProjectileEntity(id, type, world, position);
            case "living" -> new LivingEntity(id, type, world, position);
            case "player" -> throw new IllegalArgumentException("players join, they are not spawned");
            default -> new HostEntity(id, type, world, position);
        };
        if (entity instanceof org.spongepowered.api.entity.living.Agent) entity.support(Keys.IS_AI_ENABLED, true);
        if (entity instanceof Animal || entity instanceof Villager) entity.support(Keys.IS_ADULT, true);
        if (entity instanceof Item || entity instanceof ItemFrame) entity.support(Keys.ITEM_STACK_SNAPSHOT, null);
        return entity;
    }

    final <E> void support(Key<? extends Value<E>> key, E initial) {
        supported.add(key);
        if (initial != null) data.put(key, initial);
    }

    String describe() {
        StringBuilder text = new StringBuilder("#" + id + " " + type + " at " + position.x() + " " + position.y() + " "
                + position.z() + " in " + world.key().asString());
        customName().ifPresent(name -> text.append(" named ").append(HostServer.plain(name)));
        get(Keys.IS_ADULT).filter(adult -> !adult).ifPresent(adult -> text.append(" baby"));
        get(Keys.IS_AI_ENABLED).filter(ai -> !ai).ifPresent(ai -> text.append(" no-ai"));
        get(Keys.ITEM_STACK_SNAPSHOT).ifPresent(stack -> text.append(" holding ").append(stack));
        if (vehicle != null) text.append(" riding #").append(vehicle.id);
        return text.toString();
    }

    @Override public EntityType<?> type() { return type; }
    @Override public UUID uniqueId() { return uniqueId; }
    @Override public boolean isRemoved() { return removed; }
    @Override public boolean isLoaded() { return !removed; }

    @Override
    public void remove() {
        if (removed) return;
        removed = true;
        world.entities.remove(id);
        if (vehicle != null) vehicle.passengers.remove(this);
        for (Entity passenger : passengers) ((HostEntity) passenger).vehicle = null;
        passengers.clear();
    }

    @Override
    public ListValue.Mutable<Entity> passengers() {
        List<Entity> copy = List.copyOf(passengers);
        return () -> copy;
    }

    @Override public Optional<Entity> vehicle() { return Optional.ofNullable(vehicle); }

    @Override public Optional<Component> customName() { return get(Keys.CUSTOM_NAME); }

    @Override
    @SuppressWarnings("unchecked")
    public <E> Optional<E> get(Key<? extends Value<E>> key) { return Optional.ofNullable((E) data.get(key)); }

    @Override
    public <E> void offer(Key<? extends Value<E>> key, E value) {
        // An unsupported key is dropped without notice here, whereas in Sponge offer reports the
        // failure in the DataTransactionResult it returns.
        if (supported.contains(key)) data.put(key, value);
    }

    @Override public ServerLocation serverLocation() { return world.location(position); }

    static final class MonsterEntity extends HostEntity implements Monster {
        MonsterEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class AnimalEntity extends HostEntity implements Animal {
        AnimalEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class AmbientEntity extends HostEntity implements Ambient {
        AmbientEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class VillagerEntity extends HostEntity implements Villager {
        VillagerEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class ItemEntity extends HostEntity implements Item {
        ItemEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class ItemFrameEntity extends HostEntity implements ItemFrame {
        ItemFrameEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class TntEntity extends HostEntity implements PrimedTNT {
        TntEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class ProjectileEntity extends HostEntity implements Projectile {
        ProjectileEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    static final class LivingEntity extends HostEntity implements Living {
        LivingEntity(int id, EntityType<?> type, HostWorld world, Vector3d position) { super(id, type, world, position); }
    }

    /** An online player; what is sent to it is printed under its name. */
    static final class PlayerEntity extends HostEntity implements Player {
        private final String name;
        private final HostServer server;
        boolean op;

        PlayerEntity(HostServer server, String name, HostWorld world, Vector3d position) {
            super(server.nextEntityId(), new EntityType.Keyed<>(ResourceKey.minecraft("player")), world, position);
            this.server = server;
            this.name = name;
        }

        @Override public String name() { return name; }

        void sendMessage(Component message) { server.print("player " + name, HostServer.plain(message)); }
    }

    static ItemStackSnapshot stack(String item, int amount) {
        return new HostItems.Snapshot(HostItems.type(item), amount);
    }
}
