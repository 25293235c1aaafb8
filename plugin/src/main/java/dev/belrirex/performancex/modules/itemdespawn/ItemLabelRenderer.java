package dev.belrirex.performancex.modules.itemdespawn;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Renders an item's despawn label.
 *
 * <p>Two flavours:
 * <ul>
 *   <li>{@link #usesSeparateEntity()} {@code true} → allocates a separate entity to show the label.</li>
 *   <li>{@link #usesSeparateEntity()} {@code false} → writes the text onto the item itself; no
 *       extra entity.</li>
 * </ul>
 */
public interface ItemLabelRenderer {

    /**
     * Attach a label to the given item. May allocate a new entity (label) or write to the item's
     * own name, depending on {@link #usesSeparateEntity()}.
     *
     * @return the label entity if any was allocated; {@code null} for in-name renderers.
     */
    Entity attach(Item item, String initialText);

    /** Update the label text. For in-name renderers, {@code label} may be {@code null}. */
    void update(Item item, Entity label, String text);

    /** Remove the label. */
    void detach(Item item, Entity label);

    /**
     * Park the label without destroying it. Used when no player is nearby —
     * the caller will re-{@link #update} it when a player comes back nearby.
     */
    default void hideLabel(Item item, Entity label) {}

    /**
     * Whether this renderer produces a separate entity for the label (true) or modifies the item's
     * own name (false). Callers branch on this to decide whether to re-attach a missing label entity.
     */
    default boolean usesSeparateEntity() { return true; }
}
