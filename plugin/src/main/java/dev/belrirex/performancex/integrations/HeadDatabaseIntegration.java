/*
 * Decides whether an item stack or dropped item is a HeadDatabase head, and exposes three config
 * settings for protecting such items from clearing and despawning. onEnable reads the settings,
 * creates a HeadDatabase API object through its no-argument constructor, and resolves up to two
 * optional lookup methods by reflection. isCustomHead tries the first method and falls back to the
 * second, while getHeadId uses only the second. onDisable clears the API object and methods, so
 * both then return false or null.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Integration with HeadDatabase.
 *
 * Recognises HeadDatabase custom head items and exposes the item clear /
 * item despawn protection settings for them.
 *
 * Detection uses {@code HeadDatabaseAPI.isHeadDatabaseItem} when available,
 * otherwise {@code HeadDatabaseAPI.getItemID}.
 */
public final class HeadDatabaseIntegration extends AbstractIntegration {

    public static final String ID = "headdatabase";

    private Method getHeadApi;
    private Method isCustomHead;   // isHeadDatabaseItem(ItemStack)
    private Method getHeadId;      // getItemID(ItemStack)
    private Object headApi;

    private volatile boolean protectFromItemClear  = true;
    private volatile boolean protectFromItemDespawn = true;
    /**
     * The extended despawn time is in seconds; the default of 600 seconds is ten minutes.
     */
    private volatile int     extendedDespawnSeconds = 600;

    public HeadDatabaseIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HeadDatabase"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectFromItemClear   = getConfig().getBoolean("protect_from_item_clear", true);
        this.protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", true);
        this.extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 600);

        final Class<?> apiCls = Class.forName("me.arcaniax.hdb.api.HeadDatabaseAPI");
        // Class lookup and constructor failures propagate out of onEnable before headApi is
        // assigned, so it stays unset.
        this.headApi = apiCls.getDeclaredConstructor().newInstance();

        try {
            this.isCustomHead = headApi.getClass().getMethod(
                    "isHeadDatabaseItem", ItemStack.class);
        } catch (NoSuchMethodException ignored) {
            // Not available — getItemID is used instead.
        }
        // Each lookup is independent, so either, both or neither method may be resolved. With
        // neither, isCustomHead returns false for every stack.
        try {
            this.getHeadId = headApi.getClass().getMethod(
                    "getItemID", ItemStack.class);
        } catch (NoSuchMethodException ignored) {
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.getHeadApi   = null;
        this.isCustomHead = null;
        this.getHeadId    = null;
        this.headApi      = null;
    }

    /**
     * Returns {@code true} when the given dropped Item is a HeadDatabase head.
     */
    public boolean isCustomHead(final Item item) {
        if (item == null) return false;
        final ItemStack stack = item.getItemStack();
        return isCustomHead(stack);
    }

    public boolean isCustomHead(final ItemStack stack) {
        if (stack == null || stack.getType().isAir() || headApi == null) return false;
        if (isCustomHead != null) {
            try {
                final Object result = isCustomHead.invoke(headApi, stack);
                // A non-Boolean or false result returns false straight away. getItemID is
                // consulted only when this call throws.
                return result instanceof Boolean && (boolean) result;
            } catch (final Throwable ignored) {
                // Fall through to getHeadId check below.
            }
        }
        if (getHeadId != null) {
            try {
                final Object id = getHeadId.invoke(headApi, stack);
                // A stack counts as a head when getItemID yields a non-null value whose string
                // form is non-empty. An exception here means false.
                return id != null && !id.toString().isEmpty();
            } catch (final Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    /** Resolve a HeadDatabase ID for the given stack (null if not a HeadDatabase head). */
    public String getHeadId(final ItemStack stack) {
        // Unlike isCustomHead, this skips the air check and depends solely on getItemID, so it
        // returns null whenever that method was not resolved.
        if (stack == null || headApi == null || getHeadId == null) return null;
        try {
            final Object id = getHeadId.invoke(headApi, stack);
            return id != null ? id.toString() : null;
        } catch (final Throwable ignored) {
            return null;
        }
    }

    public boolean protectFromItemClear()   { return protectFromItemClear; }
    public boolean protectFromItemDespawn() { return protectFromItemDespawn; }
    public int     extendedDespawnSeconds() { return extendedDespawnSeconds; }
}
