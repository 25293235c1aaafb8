package dev.belrirex.performancex.core.nms;

import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;

/**
 * Single surface for API operations that differ across Minecraft versions
 * (PDC, {@code TextDisplay} entities, ArmorStand fallbacks, etc.).
 *
 * <p>Two implementations ship: {@link ModernNmsAdapter} for servers with PDC and
 * {@link LegacyNmsAdapter} for servers without.</p>
 */
public interface NmsAdapter {

    // ----- PersistentDataContainer -----------------------------------------------------

    /** True iff the running server has PDC available. */
    boolean hasPdc();

    /** True iff {@code TextDisplay} entities are used on the running server. */
    boolean hasTextDisplay();

    /**
     * Per-entity values stored under a string key; implementations differ in where they are kept.
     */
    void setLong(Entity entity, String key, long value);
    /**
     * Getters return -1 when the entity has no value for the key.
     */
    long getLong(Entity entity, String key);
    void setInt(Entity entity, String key, int value);
    int getInt(Entity entity, String key);
    /**
     * Removes this adapter's keys from the entity; which keys are covered depends on the
     * implementation.
     */
    void clearKeys(Entity entity);

    // ----- Label entity spawns ---------------------------------------------------------

    /**
     * Spawn a label entity for {@code host}, choosing the entity type automatically.
     * Returns null on failure.
     */
    Entity spawnLabel(Location at, Entity host, String text);

    /** Same as {@link #spawnLabel(Location, Entity, String)} but lets the caller pick the entity type. */
    Entity spawnLabel(Location at, Entity host, String text, LabelKind kind);

    /**
     * Spawn a free-floating label at {@code at} that does <b>not</b> need a host entity.
     * Returns null on failure.
     */
    Entity spawnFloatingLabel(Location at, String text);

    /** Update the label's text. */
    void updateLabel(Entity label, String text);

    /** Remove the label entity (no-op if null). */
    void removeLabel(Entity label);

    // ----- Item / metadata helpers ----------------------------------------------------

    /** All entities returned by {@link Chunk#getEntities()}. Never null. */
    Collection<Entity> entitiesInChunk(Chunk chunk);

    /** Set the item's age in ticks. Silently no-op on failure. */
    void setItemAge(Item item, int ticks);

    /** Enable or disable a living entity's AI. Best-effort and silent. */
    void setNoAi(LivingEntity mob, boolean noAi);

    /** Which entity type a label should use. */
    enum LabelKind { AUTO, TEXT_DISPLAY, ARMOR_STAND }
}
