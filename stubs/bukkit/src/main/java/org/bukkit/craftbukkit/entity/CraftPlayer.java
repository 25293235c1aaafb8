// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.HostOutput;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A player: prints what it is sent as [NAME]; permissions are set ones, else plugin.yml defaults, else op only. */
public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final CraftInventory inventory = new CraftInventory(InventoryType.PLAYER, this);
    private final CraftInventory crafting = new CraftInventory(InventoryType.CRAFTING, this);
    private boolean op;
    private boolean online;
    private boolean playedBefore;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int ping;
    private int viewDistance;
    private int simulationDistance;
    private boolean flying;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override public void sendMessage(BaseComponent component) { CraftPlayer.this.sendMessage(component.toLegacyText()); }
        @Override public void sendMessage(BaseComponent... components) { CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components)); }
    };

    public CraftPlayer(CraftWorld world, UUID id, String name) {
        super(world, EntityType.PLAYER, world.getSpawnLocation(), id);
        this.name = name;
        this.viewDistance = world.getViewDistance();
        this.simulationDistance = world.getSimulationDistance();
    }

    private CraftServer server() { return world.getCraftServer(); }

    private final PlayerHandle handle = new PlayerHandle();
    /** CraftBukkit: the server-side player (reached by reflection). */
    public PlayerHandle getHandle() { return handle; }

    /** Online state, kept by the server's join and quit. */
    public void setOnline(boolean online) {
        if (!online && this.online) playedBefore = true;
        this.online = online;
    }

    public void setPermission(String node, boolean value) { permissions.put(node.toLowerCase(Locale.ROOT), value); }
    public void unsetPermission(String node) { permissions.remove(node.toLowerCase(Locale.ROOT)); }
    public void setPing(int ping) { this.ping = ping; }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { this.op = value; }
    @Override public boolean isValid() { return online && super.isValid(); }

    @Override public boolean hasPermission(String node) {
        // Only an exact node set through setPermission counts, so child permissions declared in
        // plugin.yml are never granted the way the real permission system grants them.
        Boolean set = permissions.get(node.toLowerCase(Locale.ROOT));
        if (set != null) return set;
        String def = server().getCraftPluginManager().permissionDefault(node);
        if (def == null || def.equals("op")) return op;
        if (def.equals("true")) return true;
        // Only these three spellings of the not-op default are recognised here, and any other
        // default text gives false.
        if (def.equals("not op") || def.equals("!op") || def.equals("notop")) return !op;
        return false;
    }

    @Override public boolean isPermissionSet(String node) { return permissions.containsKey(node.toLowerCase(Locale.ROOT)); }

    @Override public void sendMessage(String message) { HostOutput.print(name, message); }
    @Override public Player.Spigot spigot() { return spigot; }
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { HostOutput.print(name + " TITLE", title + (subtitle == null || subtitle.isEmpty() ? "" : " | " + subtitle)); }
    @Override public void sendActionBar(String message) { HostOutput.print(name + " ACTIONBAR", message); }

    /** Kicks the player: prints the reason and runs the quit. */
    @Override public void kickPlayer(String message) {
        // Prints the reason and quits at once; the real server first fires PlayerKickEvent, which
        // a plugin can cancel.
        HostOutput.print(name + " KICKED", message);
        server().quit(this);
    }

    /** Fires PlayerCommandPreprocessEvent and, unless cancelled, dispatches the command as this player. */
    @Override public boolean performCommand(String command) {
        // Unlike the real Player.performCommand, which dispatches straight away, this stub fires
        // PlayerCommandPreprocessEvent and lets listeners cancel the command or rewrite it.
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, "/" + command);
        server().getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        return server().dispatchCommand(this, event.getMessage().substring(1));
    }

    @Override public void chat(String message) {
        if (message.startsWith("/")) performCommand(message.substring(1)); else server().chat(this, message);
    }

    @Override public boolean teleport(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    /** Fires PlayerTeleportEvent and moves unless cancelled; a change of world fires PlayerChangedWorldEvent. */
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to, cause);
        server().getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        World from = getWorld();
        moveTo(event.getTo());
        if (from != getWorld()) server().getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) { this.gameMode = mode; }
    @Override public Inventory getInventory() { return inventory; }

    @Override public InventoryView getOpenInventory() {
        return new InventoryView() {
            @Override public Inventory getTopInventory() { return crafting; }
            @Override public Inventory getBottomInventory() { return inventory; }
            @Override public HumanEntity getPlayer() { return CraftPlayer.this; }
            @Override public InventoryType getType() { return InventoryType.CRAFTING; }
            @Override public String getTitle() { return "Crafting"; }
            @Override public ItemStack getItem(int slot) { return slot < crafting.getSize() ? crafting.getItem(slot) : inventory.getItem(slot - crafting.getSize()); }
            @Override public ItemStack getCursor() { return null; }
        };
    }

    @Override public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    @Override public int getPing() { return ping; }
    @Override public void hideEntity(Plugin plugin, Entity entity) { hidden.add(entity.getUniqueId()); }
    @Override public void showEntity(Plugin plugin, Entity entity) { hidden.remove(entity.getUniqueId()); }
    @Override public boolean canSee(Entity entity) { return !hidden.contains(entity.getUniqueId()); }
    @Override public int getViewDistance() { return viewDistance; }
    @Override public void setViewDistance(int distance) { this.viewDistance = distance; }
    @Override public int getSimulationDistance() { return simulationDistance; }
    @Override public void setSimulationDistance(int distance) { this.simulationDistance = distance; }
}
