// Stand-in for what players and the game do on a Sponge server (Sponge host): each action fires the events the
// host fires and applies the outcome the listeners leave.
package examplehost.sponge;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.block.transaction.Operation;
import org.spongepowered.api.block.transaction.Operations;
import org.spongepowered.api.data.Keys;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.event.Cause;
import org.spongepowered.math.vector.Vector3d;
import org.spongepowered.math.vector.Vector3i;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

final class HostActions {

    static final String HELP = String.join("\n",
            "world NAME | spawn TYPE X Y Z [count N] [named NAME] [baby] [noai] [holding ITEM AMOUNT] [in WORLD]",
            "drop ITEM AMOUNT X Y Z [count N] [in WORLD] | kill ID [drops ITEM AMOUNT ...] | ride ID ID",
            "join NAME [X Y Z] [op] [in WORLD] | quit NAME | move NAME X Y Z",
            "place|grow|redstone|piston|flow|decay|physics|portal BLOCK X Y Z [count N] [in WORLD]",
            "break X Y Z [drops ITEM AMOUNT ...] [in WORLD] | tickrate TPS | tick N | wait SECONDS",
            "entities [WORLD] | blocks [WORLD] | gamerules [WORLD] | set FILE KEY VALUE | ls DIR");

    private static final Set<String> BLOCK_CHANGES =
            Set.of("place", "grow", "redstone", "piston", "flow", "decay", "physics", "portal");

    private final HostServer server;

    HostActions(HostServer server) { this.server = server; }

    void run(String line) throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
        String action = words.remove(0);
        if (BLOCK_CHANGES.contains(action)) {
            changeBlocks(action, words);
            return;
        }
        switch (action) {
            case "world" -> server.print("host", "world " + server.createWorld(words.get(0)).key().asString() + " ready");
            case "spawn" -> spawn(words);
            case "drop" -> drop(words);
            case "kill" -> kill(words);
            case "ride" -> ride(words);
            case "join" -> join(words);
            case "quit" -> quit(words);
            case "move", "tp" -> move(words);
            case "break" -> breakBlock(words);
            case "tickrate" -> {
                server.setTickRate(Integer.parseInt(words.get(0)));
                server.print("host", "tick rate " + (words.get(0).equals("0") ? "unlimited" : words.get(0) + " TPS"));
            }
            case "tick" -> server.tick(Integer.parseInt(words.get(0)));
            case "wait" -> Thread.sleep((long) (Double.parseDouble(words.get(0)) * 1000));
            case "entities" -> listEntities(words);
            case "blocks" -> {
                HostWorld world = world(words, 0);
                world.blocks.forEach((position, type) -> server.print("host", type + " at " + position.x() + " "
                        + position.y() + " " + position.z() + (world.blockEntities.containsKey(position)
                        ? " (" + world.blockEntities.get(position) + ")" : "")));
            }
            case "gamerules" -> world(words, 0).gameRules().forEach((rule, value) ->
                    server.print("host", "gamerule " + rule.name() + " = " + value));
            case "set" -> set(words);
            case "ls" -> list(words);
            default -> server.print("host", "unknown action '" + action + "'; actions:\n" + HELP);
        }
    }

    // ── options ───────────────────────────────────────────────────────────────

    /** Takes "name value..." out of the words, returning the values or null if absent. */
    private static List<String> option(List<String> words, String name, int values) {
        int at = words.indexOf(name);
        if (at < 0) return null;
        List<String> taken = new ArrayList<>(words.subList(at + 1, at + 1 + values));
        words.subList(at, at + 1 + values).clear();
        return taken;
    }

    private static int count(List<String> words) {
        List<String> count = option(words, "count", 1);
        return count == null ? 1 : Integer.parseInt(count.get(0));
    }

    private HostWorld world(List<String> words) {
        List<String> in = option(words, "in", 1);
        return server.world(in == null ? "minecraft:overworld" : in.get(0));
    }

    private HostWorld world(List<String> words, int at) {
        return server.world(words.size() > at ? words.get(at) : "minecraft:overworld");
    }

    private static Vector3d position(List<String> words, int at) {
        return new Vector3d(Double.parseDouble(words.get(at)), Double.parseDouble(words.get(at + 1)),
                Double.parseDouble(words.get(at + 2)));
    }

    private HostEntity entity(String id) {
        for (HostWorld world : server.worlds.values()) {
            HostEntity entity = world.entities.get(Integer.parseInt(id.replace("#", "")));
            if (entity != null) return entity;
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    // ── entities ──────────────────────────────────────────────────────────────

    /** Posts one spawn event for the entities and adds those the listeners leave in it. */
    private List<Entity> spawnAll(List<HostEntity> entities, HostEvents.Spawn event) {
        if (server.events.post(event)) return List.of();
        for (Entity spawned : event.entities()) {
            HostEntity entity = (HostEntity) spawned;
            entity.world.entities.put(entity.id, entity);
        }
        return event.entities();
    }

    private void report(String what, int asked, List<Entity> spawned) {
        String ids = spawned.isEmpty() ? "" : " (#" + ((HostEntity) spawned.get(0)).id
                + (spawned.size() > 1 ? "..#" + ((HostEntity) spawned.get(spawned.size() - 1)).id : "") + ")";
        server.print("host", what + ": " + spawned.size() + " of " + asked + " spawned" + ids);
    }

    private void spawn(List<String> words) {
        HostWorld world = world(words);
        int count = count(words);
        List<String> name = option(words, "named", 1);
        boolean baby = words.remove("baby");
        boolean noAi = words.remove("noai");
        List<String> holding = option(words, "holding", 2);
        List<HostEntity> entities = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            HostEntity entity = HostEntity.create(server, words.get(0), world, position(words, 1));
            if (name != null) entity.offer(Keys.CUSTOM_NAME, Component.text(name.get(0)));
            if (baby) entity.offer(Keys.IS_ADULT, false);
            if (noAi) entity.offer(Keys.IS_AI_ENABLED, false);
            if (holding != null) entity.offer(Keys.ITEM_STACK_SNAPSHOT, HostEntity.stack(holding.get(0), Integer.parseInt(holding.get(1))));
            entities.add(entity);
        }
        report("spawn " + entities.get(0).type(), count, spawnAll(entities, new HostEvents.Spawn(entities)));
    }

    private List<HostEntity> items(HostWorld world, Vector3d at, List<String> drops) {
        List<HostEntity> items = new ArrayList<>();
        for (int i = 0; i + 1 < drops.size(); i += 2) {
            HostEntity item = HostEntity.create(server, "item", world, at);
            item.offer(Keys.ITEM_STACK_SNAPSHOT, HostEntity.stack(drops.get(i), Integer.parseInt(drops.get(i + 1))));
            items.add(item);
        }
        return items;
    }

    private void drop(List<String> words) {
        HostWorld world = world(words);
        int count = count(words);
        List<HostEntity> items = new ArrayList<>();
        for (int i = 0; i < count; i++) items.addAll(items(world, position(words, 2), words.subList(0, 2)));
        report("drop " + words.get(0), count, spawnAll(items, new HostEvents.Spawn(items)));
    }

    /** Drops items as one destruct drop, caused by a broken block's snapshot or a dead entity. */
    private void destructDrop(String what, Object cause, HostWorld world, Vector3d at, List<String> drops) {
        List<HostEntity> items = items(world, at, drops);
        if (items.isEmpty()) return;
        List<Entity> spawned = spawnAll(items, new HostEvents.Destruct(Cause.of(cause), items));
        List<String> stacks = new ArrayList<>();
        for (Entity item : spawned) stacks.add("#" + ((HostEntity) item).id + " " + item.get(Keys.ITEM_STACK_SNAPSHOT).orElseThrow());
        server.print("host", what + " dropped " + (stacks.isEmpty() ? "nothing" : String.join(", ", stacks)));
    }

    private void kill(List<String> words) {
        HostEntity entity = entity(words.get(0));
        List<String> drops = option(words, "drops", words.size() - words.indexOf("drops") - 1);
        entity.remove();
        server.print("host", "#" + entity.id + " " + entity.type() + " died");
        if (drops != null) destructDrop("#" + entity.id, entity, entity.world, entity.position, drops);
    }

    private void ride(List<String> words) {
        HostEntity rider = entity(words.get(0));
        HostEntity vehicle = entity(words.get(1));
        // Mounting is applied without posting any event, whereas Sponge fires a cancellable
        // RideEntityEvent.Mount when an entity starts riding another.
        rider.vehicle = vehicle;
        vehicle.passengers.add(rider);
        server.print("host", "#" + rider.id + " rides #" + vehicle.id);
    }

    private void listEntities(List<String> words) {
        HostWorld world = world(words, 0);
        server.print("host", world.entities.size() + " entities in " + world.key().asString());
        for (HostEntity entity : world.entities.values()) server.print("host", entity.describe());
    }

    // ── players ───────────────────────────────────────────────────────────────

    private void join(List<String> words) {
        HostWorld world = world(words);
        boolean op = words.remove("op");
        String name = words.get(0);
        Vector3d at = words.size() >= 4 ? position(words, 1) : new Vector3d(0, 64, 0);
        HostEntity.PlayerEntity player = new HostEntity.PlayerEntity(server, name, world, at);
        player.op = op;
        // The player goes straight into the world and the online list with no event posted,
        // whereas a Sponge server fires ServerSideConnectionEvent.Join when a player joins.
        world.entities.put(player.id, player);
        server.players.put(name, player);
        server.print("host", name + " joined (#" + player.id + ")" + (op ? " as operator" : ""));
    }

    private void quit(List<String> words) {
        HostEntity.PlayerEntity player = player(words.get(0));
        // No disconnect event is posted here, unlike Sponge, which fires
        // ServerSideConnectionEvent.Disconnect when a player leaves.
        server.players.remove(player.name());
        player.remove();
        server.print("host", player.name() + " left");
    }

    private void move(List<String> words) {
        HostEntity.PlayerEntity player = player(words.get(0));
        // The position is set directly without posting a MoveEntityEvent, which Sponge fires when
        // a player moves.
        player.position = position(words, 1);
        server.print("host", player.name() + " moved to " + words.get(1) + " " + words.get(2) + " " + words.get(3));
    }

    HostEntity.PlayerEntity player(String name) {
        HostEntity.PlayerEntity player = server.players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    // ── blocks ────────────────────────────────────────────────────────────────

    /** One block change: applied unless a listener cancels the event or marks the transaction invalid. */
    private boolean change(HostWorld world, Vector3i position, BlockType to, String action) {
        // Only grow uses a registered operation; every other action, break included, gets an ad
        // hoc Operation that only overrides toString, whereas Sponge reports registered operations
        // such as Operations.PLACE, Operations.BREAK and Operations.DECAY.
        Operation operation = action.equals("grow") ? Operations.GROW.get() : new Operation() {
            @Override public String toString() { return action; }
        };
        BlockTransaction transaction = new BlockTransaction(
                new BlockSnapshot.At(world.block(position).defaultState(), world.location(position.toDouble())),
                new BlockSnapshot.At(to.defaultState(), world.location(position.toDouble())), operation);
        if (server.events.post(new HostEvents.ChangeBlocks(List.of(transaction))) || !transaction.isValid()) return false;
        world.setBlock(position, to);
        return true;
    }

    private void changeBlocks(String action, List<String> words) {
        HostWorld world = world(words);
        int count = count(words);
        BlockType type = new BlockType.Keyed(ResourceKey.resolve(words.get(0)));
        Vector3i base = position(words, 1).floor().toInt();
        int applied = 0;
        for (int i = 0; i < count; i++) if (change(world, base.add(0, i, 0), type, action)) applied++;
        server.print("host", action + " " + type + " x" + count + " at " + base.x() + " " + base.y() + " " + base.z()
                + ": " + applied + " changed, " + (count - applied) + " refused");
    }

    private void breakBlock(List<String> words) {
        HostWorld world = world(words);
        List<String> drops = option(words, "drops", words.size() - words.indexOf("drops") - 1);
        Vector3i position = position(words, 0).floor().toInt();
        BlockType was = world.block(position);
        if (!change(world, position, HostWorld.AIR, "break")) {
            server.print("host", "break " + was + " refused");
            return;
        }
        server.print("host", "broke " + was);
        // With no drops given, a broken block drops one item of its own type rather than what
        // vanilla loot tables give (stone, for example, yields cobblestone in the game), and air
        // drops nothing.
        if (drops == null) drops = was.equals(HostWorld.AIR) ? List.of() : List.of(was.toString(), "1");
        destructDrop("block", new BlockSnapshot.At(was.defaultState(), world.location(position.toDouble())), world,
                position.toDouble().add(0.5, 0.5, 0.5), drops);
    }

    // ── files ─────────────────────────────────────────────────────────────────

    /** Sets KEY (dotted) in a YAML file under the game directory, as an admin editing it would. */
    @SuppressWarnings("unchecked")
    private void set(List<String> words) throws IOException {
        Path file = server.gameDirectory().resolve(words.get(0));
        Yaml yaml = new Yaml();
        Map<String, Object> root = new LinkedHashMap<>();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                Object loaded = yaml.load(in);
                if (loaded instanceof Map) root = (Map<String, Object>) loaded;
            }
        }
        String[] path = words.get(1).split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < path.length - 1; i++) {
            map = (Map<String, Object>) map.compute(path[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
        }
        String value = String.join(" ", words.subList(2, words.size()));
        map.put(path[path.length - 1], yaml.load(value));
        Files.createDirectories(file.getParent());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file)) {
            new Yaml(options).dump(root, out);
        }
        server.print("host", "set " + words.get(0) + " " + words.get(1) + " = " + value);
    }

    private void list(List<String> words) throws IOException {
        Path directory = server.gameDirectory().resolve(words.isEmpty() ? "." : words.get(0));
        if (!Files.exists(directory)) {
            server.print("host", words.get(0) + " does not exist");
            return;
        }
        try (Stream<Path> files = Files.walk(directory)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                server.print("host", server.gameDirectory().relativize(file) + " (" + Files.size(file) + " bytes)");
            }
        }
    }
}
