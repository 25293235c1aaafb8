package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;

import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Integration for DropHeads — a player-head drop plugin.
 * Registers a resolver with the ItemDespawnModule matcher that maps
 * player heads to {@code dropheads} item type keys.
 *
 * <p><b>Config options (integrations/configs/dropheads.yml):</b>
 * <ul>
 *   <li>{@code use_owner_names} (boolean) — read SkullMeta owner name for
 *       the item key (default: {@code true})</li>
 *   <li>{@code fallback_key} (String) — item key used when no owner name is
 *       available (default: {@code "player_head"})</li>
 *   <li>{@code protect_from_item_clear} (boolean) — DropHeads items bypass
 *       ItemDespawnModule sweeps (default: {@code false}, opt-in)</li>
 *   <li>{@code extended_despawn_seconds} (int, seconds) — if not protected,
 *       give them a longer despawn window (default: {@code 600})</li>
 * </ul>
 *
 * @see AbstractIntegration
 */
public final class DropHeadsIntegration extends AbstractIntegration {

    /** Lowercase identifier used as the key in {@code integrations/configs/dropheads.yml}. */
    public static final String ID = "dropheads";

    private Function<Item, ItemTypeKey> resolver;

    /** {@code true} to use SkullMeta owner name for matching. */
    private boolean useOwnerNames = true;

    /** Fallback key used when the head has no owner name. */
    private String fallbackKey = "player_head";

    /** When {@code true}, DropHeads items bypass ItemDespawnModule sweeps. */
    private boolean protectFromItemClear = false;

    /** Extended despawn timeout in seconds for unprotected DropHeads items. */
    private int extendedDespawnSeconds = 600;

    /**
     * Creates a new DropHeads integration for the given plugin.
     *
     * @param plugin the PerformanceX plugin instance
     */
    public DropHeadsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    /** {@inheritDoc} */
    @Override
    public String pluginName() {
        return "DropHeads";
    }

    /** {@inheritDoc} */
    @Override
    public String id() {
        return ID;
    }

    /** {@inheritDoc} */
    @Override
    protected void onEnable() throws Exception {
        this.useOwnerNames = getConfig().getBoolean("use_owner_names", true);
        this.protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", false);
        this.extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 600);
        final String fk = getConfig().getString("fallback_key", "player_head");
        // A null or empty fallback_key reverts to "player_head", so resolved keys never carry an
        // empty name.
        this.fallbackKey = (fk == null || fk.isEmpty()) ? "player_head" : fk;

        final ItemDespawnModule despawn = despawnModule();
        // Without the item-despawn module no resolver is built; resolver stays null and onDisable
        // skips unregistering. The config fields above are still set.
        if (despawn == null) {
            return;
        }

        this.resolver = new Function<Item, ItemTypeKey>() {
            @Override
            public ItemTypeKey apply(final Item item) {
                // Null item, null stack or a non-head material all resolve to null.
                final ItemStack stack = item == null ? null : item.getItemStack();
                if (stack == null) return null;
                if (!isHead(stack.getType())) return null;

                if (DropHeadsIntegration.this.useOwnerNames) {
                    final String owner = DropHeadsIntegration.this.ownerName(stack);
                    if (owner != null && !owner.isEmpty()) {
                        // Owner names are lowercased, so a head owned by "SomeOwner" maps to
                        // ("dropheads", "someowner") in any case.
                        return new ItemTypeKey("dropheads", owner.toLowerCase());
                    }
                }
                // Used when use_owner_names is off or no non-empty owner name was found.
                return new ItemTypeKey("dropheads", DropHeadsIntegration.this.fallbackKey);
            }
        };

        // The same instance is kept in resolver so onDisable unregisters exactly what was
        // registered.
        despawn.matcher().register(this.resolver);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDisable() throws Exception {
        final ItemDespawnModule despawn = despawnModule();
        if (despawn != null && this.resolver != null) {
            // Unregisters only when the module is still present; the field is cleared either way.
            despawn.matcher().unregister(this.resolver);
        }
        this.resolver = null;
    }

    /**
     * Returns whether DropHeads items should be protected from the sweep.
     *
     * @return {@code true} if DropHeads items bypass sweep
     */
    public boolean protectFromItemClear() {
        return this.protectFromItemClear;
    }

    /**
     * Returns the extended despawn window in seconds for unprotected DropHeads items.
     *
     * @return seconds before DropHeads items despawn
     */
    public int extendedDespawnSeconds() {
        return this.extendedDespawnSeconds;
    }

    private boolean isHead(final Material mat) {
        if (mat == null) return false;
        final String n = mat.name();
        // Compared by name instead of enum constant, so the PLAYER_HEAD and SKULL_ITEM names both
        // match without either constant having to exist.
        return n.equals("PLAYER_HEAD") || n.equals("SKULL_ITEM");
    }

    private String ownerName(final ItemStack s) {
        try {
            if (!s.hasItemMeta()) return null;
            final Object meta = s.getItemMeta();
            if (!(meta instanceof SkullMeta)) return null;
            final SkullMeta sm = (SkullMeta) meta;
            // getOwningPlayer() is the modern API; getOwner() is the older one
            try {
                // Reflective so a missing getOwningPlayer lands in the catch and getOwner is
                // tried; a null owning player or non-String name also falls through.
                final Object op = SkullMeta.class
                        .getMethod("getOwningPlayer").invoke(sm);
                if (op != null) {
                    final Object name = op.getClass().getMethod("getName").invoke(op);
                    if (name instanceof String) return (String) name;
                }
            } catch (final Throwable ignored) {
                // fall through to older path
            }
            try {
                final Object name = SkullMeta.class
                        .getMethod("getOwner").invoke(sm);
                // Last path: a non-String result or any failure gives null.
                return (name instanceof String) ? (String) name : null;
            } catch (final Throwable ignored) {
                return null;
            }
        } catch (final Throwable ignored) {
            // Covers failures in hasItemMeta or getItemMeta as well.
            return null;
        }
    }

    private ItemDespawnModule despawnModule() {
        // Looked up by the "item-despawn" key on every call; a missing entry or an object of
        // another type yields null.
        final Object o = plugin.moduleManager().all().get("item-despawn");
        return (o instanceof ItemDespawnModule) ? (ItemDespawnModule) o : null;
    }
}
