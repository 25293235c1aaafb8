// Example host for the Bukkit/Paper stand-in (not the real product): the host actions of BukkitExampleHost.
package examplehost.bukkit;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.HostOutput;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static examplehost.bukkit.BukkitExampleHost.at;
import static examplehost.bukkit.BukkitExampleHost.describe;
import static examplehost.bukkit.BukkitExampleHost.material;
import static examplehost.bukkit.BukkitExampleHost.world;

/** Parses one input line and does it on the server, firing the event the real server fires and applying its outcome. */
final class BukkitHostActions {
    private final CraftServer server;

    BukkitHostActions(CraftServer server) { this.server = server; }

    List<CraftPlayer> onlinePlayers() {
        List<CraftPlayer> out = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) out.add((CraftPlayer) p);
        return out;
    }

    /** While a repeat runs, answers are counted here instead of printed. */
    private static Map<String, Integer> tally;

    private static void say(String text) {
        if (tally != null) tally.merge(text, 1, Integer::sum); else HostOutput.print("HOST", text);
    }

    private CraftPlayer player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no online player " + name);
        return (CraftPlayer) p;
    }

    private <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private static boolean cancelled(Event e) { return e instanceof Cancellable && ((Cancellable) e).isCancelled(); }

    /** Does the line; true when it ran the ticks itself. */
    boolean handle(String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return false;
        }
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "as": {
                String rest = line.substring(line.indexOf(a[1]) + a[1].length()).trim();
                if (!rest.startsWith("/")) throw new IllegalArgumentException("as NAME /command");
                player(a[1]).performCommand(rest.substring(1));
                return false;
            }
            case "tick": {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n && server.isRunning(); i++) server.tick();
                return true;
            }
            case "tickrate": server.setTickRate(Double.parseDouble(a[1])); return false;
            case "lag": server.setTickDelay(Long.parseLong(a[1])); return false;
            case "tps": say(String.format(Locale.ROOT, "TPS %.2f MSPT %.2f", server.getTPS()[0], server.getAverageTickTime())); return false;
            case "log": server.getLogger().log(java.util.logging.Level.parse(a[1].toUpperCase(Locale.ROOT)), line.substring(line.indexOf(a[1]) + a[1].length()).trim()); return false;
            case "world": {
                World.Environment env = a.length > 2 ? (a[2].equalsIgnoreCase("end") ? World.Environment.THE_END
                        : World.Environment.valueOf(a[2].toUpperCase(Locale.ROOT))) : World.Environment.NORMAL;
                server.createWorld(a[1], env);
                return false;
            }
            case "chunk": {
                World w = world(a[2]);
                int x = Integer.parseInt(a[3]), z = Integer.parseInt(a[4]);
                boolean done = a[1].equalsIgnoreCase("load") ? w.loadChunk(x, z, true) : w.unloadChunk(x, z);
                if (!done) say("chunk " + x + " " + z + " stays loaded");
                return false;
            }
            case "join": {
                Location l = a.length > 5 ? at(world(a[2]), a[3], a[4], a[5]) : world("world").getSpawnLocation();
                server.join(a[1], l);
                return false;
            }
            case "quit": server.quit(player(a[1])); return false;
            case "op": player(a[1]).setOp(true); return false;
            case "deop": player(a[1]).setOp(false); return false;
            case "perm": player(a[1]).setPermission(a[2], Boolean.parseBoolean(a[3])); return false;
            case "ping": player(a[1]).setPing(Integer.parseInt(a[2])); return false;
            case "packets": say(player(a[1]).getHandle().receive(Integer.parseInt(a[2])) + " packets handled"); return false;
            case "gamemode": player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT))); return false;
            case "move": {
                CraftPlayer p = player(a[1]);
                Location to = at(p.getWorld(), a[2], a[3], a[4]);
                PlayerMoveEvent e = fire(new PlayerMoveEvent(p, p.getLocation(), to));
                if (!e.isCancelled() && e.getTo() != null) p.moveTo(e.getTo());
                return false;
            }
            case "teleport": {
                PlayerTeleportEvent.TeleportCause cause = a.length > 6 ? PlayerTeleportEvent.TeleportCause.valueOf(a[6].toUpperCase(Locale.ROOT))
                        : PlayerTeleportEvent.TeleportCause.COMMAND;
                player(a[1]).teleport(at(world(a[2]), a[3], a[4], a[5]), cause);
                return false;
            }
            case "portal": {
                CraftPlayer p = player(a[1]);
                PlayerTeleportEvent.TeleportCause cause = a[2].equalsIgnoreCase("end") ? PlayerTeleportEvent.TeleportCause.END_PORTAL
                        : PlayerTeleportEvent.TeleportCause.NETHER_PORTAL;
                PlayerPortalEvent e = fire(new PlayerPortalEvent(p, p.getLocation(), at(world(a[3]), a[4], a[5], a[6]), cause));
                if (!e.isCancelled() && e.getTo() != null) {
                    World from = p.getWorld();
                    // The server finds a portal at the destination or builds one there.
                    if (cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) e.getTo().getBlock().setType(Material.NETHER_PORTAL);
                    p.moveTo(e.getTo());
                    if (from != p.getWorld()) fire(new org.bukkit.event.player.PlayerChangedWorldEvent(p, from));
                }
                return false;
            }
            case "chat": player(a[1]).chat(line.substring(line.indexOf(a[1]) + a[1].length()).trim()); return false;
            case "death": {
                CraftPlayer p = player(a[1]);
                // The death event carries no drops and zero experience, and the player is moved
                // straight to the world spawn with no respawn step. On the real server the dying
                // player's items and experience drop unless keepInventory is on, and
                // PlayerRespawnEvent fires only when the player chooses to respawn.
                PlayerDeathEvent e = fire(new PlayerDeathEvent(p, new ArrayList<>(), 0, p.getName() + " died"));
                if (e.getDeathMessage() != null) server.getLogger().info(e.getDeathMessage());
                p.moveTo(p.getWorld().getSpawnLocation());
                return false;
            }
            case "spawn": {
                EntityType type = EntityType.valueOf(a[1].toUpperCase(Locale.ROOT));
                int count = a.length > 6 ? Integer.parseInt(a[6]) : 1;
                CreatureSpawnEvent.SpawnReason reason = a.length > 7 ? CreatureSpawnEvent.SpawnReason.valueOf(a[7].toUpperCase(Locale.ROOT))
                        : CreatureSpawnEvent.SpawnReason.NATURAL;
                List<String> flags = Arrays.asList(a).subList(Math.min(8, a.length), a.length);
                int named = flags.indexOf("named");
                int spawned = 0;
                for (int i = 0; i < count; i++) {
                    CraftWorld w = (CraftWorld) world(a[2]);
                    Entity spawnedEntity = w.spawn(at(w, a[3], a[4], a[5]), type, null, reason);
                    if (named >= 0) spawnedEntity.setCustomName(flags.get(named + 1));
                    if (flags.contains("noai")) ((LivingEntity) spawnedEntity).setAI(false);
                    if (spawnedEntity.isValid()) spawned++;
                }
                say("spawned " + spawned + " of " + count + " " + type);
                return false;
            }
            case "drop": {
                ItemStack stack = new ItemStack(material(a[1]), Integer.parseInt(a[2]));
                int count = a.length > 7 ? Integer.parseInt(a[7]) : 1;
                int spawned = 0;
                for (int i = 0; i < count; i++) {
                    CraftWorld w = (CraftWorld) world(a[3]);
                    if (w.spawn(at(w, a[4], a[5], a[6]), EntityType.ITEM, stack, CreatureSpawnEvent.SpawnReason.DEFAULT).isValid()) spawned++;
                }
                say("dropped " + spawned + " of " + count + " " + stack.getType() + " x" + stack.getAmount());
                return false;
            }
            case "kill": {
                EntityType type = EntityType.valueOf(a[1].toUpperCase(Locale.ROOT));
                int killed = 0;
                for (Entity e : world(a[2]).getEntities()) {
                    if (e.getType() != type || !(e instanceof LivingEntity) || e instanceof Player) continue;
                    // Each kill fires EntityDeathEvent with an empty drop list and zero
                    // experience. On the real server a dying mob's drops come from its loot table
                    // and its experience from its type.
                    fire(new EntityDeathEvent((LivingEntity) e, new ArrayList<>(), 0));
                    e.remove();
                    killed++;
                }
                say("killed " + killed + " " + type);
                return false;
            }
            case "setblock": block(a, 1).setType(material(a[5])); return false;
            case "fill": {
                BlockState state = block(a, 1).getState();
                if (!(state instanceof Container)) throw new IllegalArgumentException("not a container: " + describe(block(a, 1)));
                Map<Integer, ItemStack> left = ((Container) state).getInventory().addItem(new ItemStack(material(a[5]), Integer.parseInt(a[6])));
                if (!left.isEmpty()) say("did not fit: " + left.values());
                return false;
            }
            case "break": {
                Block b = block(a, 2);
                BlockBreakEvent e = fire(new BlockBreakEvent(b, player(a[1])));
                if (!e.isCancelled()) {
                    Material was = b.getType();
                    b.setType(Material.AIR);
                    // The only drop is one item of the broken block's own material, placed at the
                    // block centre. The real server takes drops from the block's loot table and
                    // the tool used, so breaking stone with a pickaxe, for example, drops
                    // cobblestone.
                    if (e.isDropItems() && was.isItem()) ((CraftWorld) b.getWorld()).dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), new ItemStack(was));
                }
                say((e.isCancelled() ? "break cancelled: " : "broken: ") + describe(b));
                return false;
            }
            case "place": {
                Block b = block(a, 2);
                BlockState replaced = b.getState();
                Material type = material(a[6]);
                b.setType(type);
                // The block placed against is always the one directly below, and the build flag is
                // always true. The real server passes the block whose face was clicked and sets
                // the build flag from its own checks, such as spawn protection.
                BlockPlaceEvent e = fire(new BlockPlaceEvent(b, replaced, b.getRelative(0, -1, 0), new ItemStack(type), player(a[1]), true));
                if (e.isCancelled() || !e.canBuild()) b.setType(replaced.getType());
                say((e.isCancelled() || !e.canBuild() ? "place cancelled: " : "placed: ") + describe(b));
                return false;
            }
            case "click": {
                Block b = block(a, 2);
                Action action = a.length > 6 && a[6].equalsIgnoreCase("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                // A right click reaches the server once per hand, a left click with the main hand only.
                for (EquipmentSlot hand : action == Action.RIGHT_CLICK_BLOCK ? EquipmentSlot.values() : new EquipmentSlot[] {EquipmentSlot.HAND}) {
                    PlayerInteractEvent e = fire(new PlayerInteractEvent(player(a[1]), action, null, b, hand));
                    say((e.isCancelled() ? "click cancelled: " : "clicked: ") + describe(b) + " (" + hand + ")");
                }
                return false;
            }
            case "grow": {
                Block b = block(a, 1);
                BlockState next = b.getState();
                next.setType(material(a[5]));
                BlockGrowEvent e = fire(new BlockGrowEvent(b, next));
                if (!e.isCancelled()) e.getNewState().update(true);
                say((e.isCancelled() ? "growth cancelled: " : "grown: ") + describe(b));
                return false;
            }
            case "redstone": {
                Block b = block(a, 1);
                BlockRedstoneEvent e = fire(new BlockRedstoneEvent(b, b.getBlockPower(), Integer.parseInt(a[5])));
                ((CraftWorld) b.getWorld()).setPowerAt(b.getX(), b.getY(), b.getZ(), e.getNewCurrent());
                say("redstone current " + e.getNewCurrent() + " at " + b.getX() + " " + b.getY() + " " + b.getZ());
                return false;
            }
            case "piston": {
                Block piston = block(a, 2);
                boolean extend = a[1].equalsIgnoreCase("extend");
                // Only the single block next to the piston, and only along the positive x axis, is
                // moved. A real piston acts in the direction it faces and pushes or pulls a line
                // of up to twelve blocks.
                Block front = piston.getRelative(extend ? 1 : 2, 0, 0);
                List<Block> moved = front.isEmpty() ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(front));
                Event e = fire(extend ? new BlockPistonExtendEvent(piston, moved) : new BlockPistonRetractEvent(piston, moved));
                if (!cancelled(e) && !moved.isEmpty()) {
                    Block to = front.getRelative(extend ? 1 : -1, 0, 0);
                    to.setType(front.getType());
                    front.setType(Material.AIR);
                }
                say((cancelled(e) ? "piston cancelled at " : "piston moved " + moved.size() + " block(s) at ") + piston.getX() + " " + piston.getY() + " " + piston.getZ());
                return false;
            }
            case "flow": {
                Block from = block(a, 1);
                Block to = from.getWorld().getBlockAt(Integer.parseInt(a[5]), Integer.parseInt(a[6]), Integer.parseInt(a[7]));
                BlockFromToEvent e = fire(new BlockFromToEvent(from, to));
                if (!e.isCancelled()) to.setType(from.getType());
                say((e.isCancelled() ? "flow cancelled: " : "flowed: ") + describe(to));
                return false;
            }
            case "decay": {
                Block b = block(a, 1);
                LeavesDecayEvent e = fire(new LeavesDecayEvent(b));
                if (!e.isCancelled()) b.setType(Material.AIR);
                say((e.isCancelled() ? "decay cancelled: " : "decayed: ") + describe(b));
                return false;
            }
            case "physics": {
                Block b = block(a, 1);
                BlockPhysicsEvent e = fire(new BlockPhysicsEvent(b, b.getType(), b));
                say((e.isCancelled() ? "physics cancelled: " : "physics applied: ") + describe(b));
                return false;
            }
            case "hopper": {
                Block src = block(a, 1);
                Block dst = src.getWorld().getBlockAt(Integer.parseInt(a[5]), Integer.parseInt(a[6]), Integer.parseInt(a[7]));
                Inventory from = ((Container) src.getState()).getInventory();
                Inventory into = ((Container) dst.getState()).getInventory();
                int slot = -1;
                for (int i = 0; i < from.getSize() && slot < 0; i++) if (from.getItem(i) != null) slot = i;
                if (slot < 0) { say("hopper: source is empty"); return false; }
                ItemStack one = from.getItem(slot).clone();
                one.setAmount(1);
                InventoryMoveItemEvent e = fire(new InventoryMoveItemEvent(from, one, into, true));
                if (!e.isCancelled()) {
                    from.removeItem(one);
                    into.addItem(e.getItem());
                }
                say((e.isCancelled() ? "hopper move cancelled: " : "hopper moved: ") + one.getType());
                return false;
            }
            case "explode": {
                CraftWorld w = (CraftWorld) world(a[2]);
                Location l = at(w, a[3], a[4], a[5]);
                float radius = a.length > 6 ? Float.parseFloat(a[6]) : 4f;
                Entity source = w.spawn(l, EntityType.valueOf(a[1].toUpperCase(Locale.ROOT)), null, CreatureSpawnEvent.SpawnReason.CUSTOM);
                ExplosionPrimeEvent prime = fire(new ExplosionPrimeEvent(source, radius, false));
                if (prime.isCancelled()) { say("explosion cancelled (prime)"); return false; }
                List<Block> blocks = new ArrayList<>();
                int r = (int) Math.ceil(prime.getRadius());
                // Every non-air block within the rounded-up radius is marked for destruction,
                // whatever it is made of. A real explosion casts rays whose reach drops off with
                // each block's blast resistance, so obsidian, for example, survives a creeper
                // blast.
                for (Block b : w.nonAirBlocks()) {
                    if (b.getLocation().add(0.5, 0.5, 0.5).distanceSquared(l) <= (double) r * r) blocks.add(b);
                }
                EntityExplodeEvent e = fire(new EntityExplodeEvent(source, l, blocks, 1f / prime.getRadius()));
                source.remove();
                if (e.isCancelled()) { say("explosion cancelled"); return false; }
                for (Block b : e.blockList()) b.setType(Material.AIR);
                say("explosion destroyed " + e.blockList().size() + " block(s)");
                return false;
            }
            case "breed": {
                CraftWorld w = (CraftWorld) world(a[2]);
                Location l = at(w, a[3], a[4], a[5]);
                EntityType type = EntityType.valueOf(a[1].toUpperCase(Locale.ROOT));
                String breeder = null;
                int count = 1;
                for (int i = 6; i < a.length; i++) if (a[i].matches("\\d+")) count = Integer.parseInt(a[i]); else breeder = a[i];
                for (int i = 0; i < count; i++) {
                    LivingEntity mother = (LivingEntity) w.spawn(l, type, null, CreatureSpawnEvent.SpawnReason.NATURAL);
                    LivingEntity father = (LivingEntity) w.spawn(l, type, null, CreatureSpawnEvent.SpawnReason.NATURAL);
                    CraftLivingEntity child = (CraftLivingEntity) org.bukkit.craftbukkit.entity.CraftEntities.create(w, type, l);
                    if (child instanceof org.bukkit.entity.Ageable) ((org.bukkit.entity.Ageable) child).setBaby();
                    // The event always reports wheat as the breeding item and an experience reward
                    // of 1, whatever the type. The real server passes the item actually fed to the
                    // parents and awards a random 1 to 7 experience.
                    EntityBreedEvent e = fire(new EntityBreedEvent(child, mother, father, breeder != null ? player(breeder) : null, new ItemStack(Material.WHEAT), 1));
                    if (e.isCancelled()) { say("breeding cancelled"); continue; }
                    w.addEntity(child);
                    CreatureSpawnEvent spawn = fire(new CreatureSpawnEvent(child, CreatureSpawnEvent.SpawnReason.BREEDING));
                    if (spawn.isCancelled()) child.discard();
                    say(spawn.isCancelled() ? "child spawn cancelled" : "bred a " + type);
                }
                return false;
            }
            case "shoot": {
                CraftPlayer p = player(a[1]);
                EntityType type = a.length > 2 ? EntityType.valueOf(a[2].toUpperCase(Locale.ROOT)) : EntityType.ARROW;
                int count = a.length > 3 ? Integer.parseInt(a[3]) : 1;
                int launched = 0;
                for (int i = 0; i < count; i++) {
                    CraftWorld w = (CraftWorld) p.getWorld();
                    CraftEntity shot = org.bukkit.craftbukkit.entity.CraftEntities.create(w, type, p.getLocation().add(0, 1.5, 0));
                    ((org.bukkit.entity.Projectile) shot).setShooter(p);
                    w.addEntity(shot);
                    if (fire(new org.bukkit.event.entity.ProjectileLaunchEvent(shot)).isCancelled()) shot.discard(); else launched++;
                }
                say("launched " + launched + " of " + count + " " + type);
                return false;
            }
            case "land": {
                int landed = 0;
                for (Entity e : world(a[1]).getEntities()) {
                    if (e instanceof org.bukkit.craftbukkit.entity.CraftEntities.CraftAbstractArrow && !((org.bukkit.entity.AbstractArrow) e).isInBlock()) {
                        ((org.bukkit.craftbukkit.entity.CraftEntities.CraftAbstractArrow) e).setInBlock(true);
                        landed++;
                    }
                }
                say(landed + " arrow(s) stuck in blocks");
                return false;
            }
            case "trade": {
                int gained = 0, refused = 0;
                for (Entity e : world(a[1]).getEntities()) {
                    if (!(e instanceof org.bukkit.craftbukkit.entity.CraftEntities.CraftAbstractVillager)) continue;
                    org.bukkit.craftbukkit.entity.CraftEntities.CraftAbstractVillager v = (org.bukkit.craftbukkit.entity.CraftEntities.CraftAbstractVillager) e;
                    if (fire(new org.bukkit.event.entity.VillagerAcquireTradeEvent(v)).isCancelled()) refused++;
                    else { v.setRecipeCount(v.getRecipeCount() + 1); gained++; }
                }
                say("villagers acquired " + gained + " trade(s), " + refused + " refused");
                return false;
            }
            case "collide": {
                int pushed = 0, cancelled = 0;
                World w = world(a[1]);
                for (Entity v : w.getEntities()) {
                    if (!(v instanceof org.bukkit.entity.Vehicle)) continue;
                    for (Entity e : w.getNearbyEntities(v.getLocation(), 1.5, 1.5, 1.5)) {
                        if (e == v || !(e instanceof LivingEntity)) continue;
                        org.bukkit.event.vehicle.VehicleEntityCollisionEvent ev = fire(new org.bukkit.event.vehicle.VehicleEntityCollisionEvent((org.bukkit.entity.Vehicle) v, e));
                        if (ev.isCancelled() || ev.isCollisionCancelled()) cancelled++; else pushed++;
                    }
                }
                say("vehicle collisions: " + pushed + " pushed, " + cancelled + " cancelled");
                return false;
            }
            case "repeat": {
                String action = line.substring(line.indexOf(a[1]) + a[1].length()).trim();
                Map<String, Integer> counts = new java.util.LinkedHashMap<>();
                tally = counts;
                try {
                    for (int i = 0; i < Integer.parseInt(a[1]); i++) handle(action);
                } finally {
                    tally = null;
                }
                for (Map.Entry<String, Integer> e : counts.entrySet()) say(e.getValue() + "x " + e.getKey());
                return false;
            }
            case "burn": {
                org.bukkit.block.Furnace furnace = (org.bukkit.block.Furnace) block(a, 1).getState();
                furnace.setBurnTime(Short.parseShort(a[5]));
                furnace.update(true, false);
                return false;
            }
            case "bed": {
                CraftPlayer p = player(a[1]);
                Block bed = p.getLocation().getBlock();
                boolean enter = a[2].equalsIgnoreCase("enter");
                Event e = fire(enter ? new org.bukkit.event.player.PlayerBedEnterEvent(p, bed) : new org.bukkit.event.player.PlayerBedLeaveEvent(p, bed));
                say(cancelled(e) ? "bed " + a[2].toLowerCase(Locale.ROOT) + " cancelled: " + p.getName() : (enter ? "in bed: " : "out of bed: ") + p.getName());
                return false;
            }
            case "time": world(a[1]).setTime(Long.parseLong(a[2])); return false;
            case "weather": {
                World w = world(a[1]);
                w.setStorm(a[2].equalsIgnoreCase("storm"));
                // A storm here always sets thundering as well. On the real server rain and thunder
                // are separate states, so rain can fall without thunder.
                w.setThundering(a[2].equalsIgnoreCase("storm"));
                return false;
            }
            case "list": list(a); return false;
            default: throw new IllegalArgumentException("unknown action: " + a[0]);
        }
    }

    private static Block block(String[] a, int from) {
        return world(a[from]).getBlockAt(Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]), Integer.parseInt(a[from + 3]));
    }

    private void list(String[] a) {
        switch (a[1].toLowerCase(Locale.ROOT)) {
            case "players":
                for (Player p : server.getOnlinePlayers()) say("player " + p.getName() + " in " + p.getWorld().getName() + " at " + position(p.getLocation()) + (p.isOp() ? " op" : "")
                        + " view-distance=" + p.getViewDistance() + " simulation-distance=" + p.getSimulationDistance()
                        + " hidden-entities=" + p.getWorld().getEntities().stream().filter(e -> !p.canSee(e)).count());
                say(server.getOnlinePlayers().size() + " player(s)");
                return;
            case "plugins":
                for (Plugin p : server.getPluginManager().getPlugins()) say("plugin " + p.getDescription().getFullName() + (p.isEnabled() ? " enabled" : " disabled"));
                return;
            default:
        }
        CraftWorld w = (CraftWorld) world(a[2]);
        switch (a[1].toLowerCase(Locale.ROOT)) {
            case "entities": {
                for (Entity e : w.getEntities()) {
                    StringBuilder s = new StringBuilder(e.getType() + " at " + position(e.getLocation()));
                    if (e instanceof Item) s.append(" item=").append(((Item) e).getItemStack().getType()).append(" x").append(((Item) e).getItemStack().getAmount());
                    if (e.getCustomName() != null) s.append(" name=\"").append(org.bukkit.ChatColor.stripColor(e.getCustomName())).append('"');
                    if (e instanceof org.bukkit.entity.TextDisplay && ((org.bukkit.entity.TextDisplay) e).getText() != null) s.append(" text=\"").append(org.bukkit.ChatColor.stripColor(((org.bukkit.entity.TextDisplay) e).getText())).append('"');
                    if (e instanceof LivingEntity && !(e instanceof Player) && !((LivingEntity) e).hasAI()) s.append(" noai");
                    if (e instanceof LivingEntity && !(e instanceof Player) && !((LivingEntity) e).isCollidable()) s.append(" nocollide");
                    if (e instanceof org.bukkit.craftbukkit.entity.CraftEntities.CraftItemFrame && ((org.bukkit.craftbukkit.entity.CraftEntities.CraftItemFrame) e).isFrozen()) s.append(" frozen");
                    if (e instanceof org.bukkit.entity.AbstractVillager) s.append(" trades=").append(((org.bukkit.entity.AbstractVillager) e).getRecipeCount());
                    if (e instanceof org.bukkit.craftbukkit.entity.CraftEntities.CraftMob && !((org.bukkit.craftbukkit.entity.CraftEntities.CraftMob) e).isAware()) s.append(" unaware");
                    if (e instanceof org.bukkit.entity.AbstractArrow && ((org.bukkit.entity.AbstractArrow) e).isInBlock()) s.append(" inblock");
                    if (e instanceof CraftEntity && !e.getPersistentDataContainer().isEmpty()) s.append(" data=").append(e.getPersistentDataContainer());
                    if (e.getVehicle() != null) s.append(" riding=").append(e.getVehicle().getType());
                    s.append(" age=").append(e.getTicksLived());
                    say(s.toString());
                }
                say(w.getEntities().size() + " entit" + (w.getEntities().size() == 1 ? "y" : "ies") + " in " + w.getName());
                return;
            }
            case "blocks":
                for (Block b : w.nonAirBlocks()) {
                    say(describe(b) + (b.getState() instanceof org.bukkit.block.Furnace ? " burn=" + ((org.bukkit.block.Furnace) b.getState()).getBurnTime() : ""));
                }
                say(w.nonAirBlocks().size() + " block(s) in " + w.getName());
                return;
            case "gamerules":
                for (Map.Entry<String, String> e : w.gameRuleMap().entrySet()) say(e.getKey() + " = " + e.getValue());
                return;
            case "chunks":
                for (org.bukkit.Chunk c : w.getLoadedChunks()) say("chunk " + c.getX() + " " + c.getZ() + " entities=" + c.getEntities().length);
                say(w.getLoadedChunks().length + " loaded chunk(s) in " + w.getName());
                return;
            case "settings":
                say("time=" + w.getTime() + " storm=" + w.hasStorm() + " thundering=" + w.isThundering() + " weather-duration=" + w.getWeatherDuration()
                        + " thunder-duration=" + w.getThunderDuration() + " autosave=" + w.isAutoSave() + " monster-limit=" + w.getMonsterSpawnLimit()
                        + " animal-limit=" + w.getAnimalSpawnLimit() + " view-distance=" + w.getViewDistance() + " simulation-distance=" + w.getSimulationDistance());
                say("server ticks-per-spawns " + server.ticksPerSpawns());
                return;
            default: throw new IllegalArgumentException("list what? " + a[1]);
        }
    }

    private static String position(Location l) { return String.format(Locale.ROOT, "%.1f %.1f %.1f", l.getX(), l.getY(), l.getZ()); }
}
