package dev.belrirex.performancex.modules.itemdespawn;

import dev.belrirex.performancex.modules.itemdespawn.rarity.Rarity;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Live tracked dropped item, held in the tick-loop map. The tick loop drives countdown, label
 * updates and removal.
 */
final class TrackedItem {

    // weak refs so the entities can be GC'd even if our cleanup loop hasn't run yet.
    final UUID itemId;
    final WeakReference<Item> itemRef;
    volatile WeakReference<Entity> labelRef;
    /**
     * The fields are volatile because the tick loop writes them on its thread and entity tasks
     * read and write them.
     */
    volatile long endsAt; // epoch ms; Long.MAX_VALUE = infinite

    // last seconds rendered, used to avoid redundant renderer writes
    volatile int lastSecondsShown = -1;

    // true while the label is parked because no player is nearby.
    volatile boolean labelHidden = false;

    // rarity animator; may be null.
    final Rarity rarity;
    volatile int animTick = 0;       // incremented every tick; drives frame + particle math
    volatile int lastAnimFrame = -1; // last animation frame rendered

    /**
     * Without a rarity, the tick loop computes no frames and no particle beats.
     */
    TrackedItem(Item item, Entity label, long endsAt) {
        this(item, label, endsAt, null);
    }

    TrackedItem(Item item, Entity label, long endsAt, Rarity rarity) {
        // The UUID is copied at construction, so it survives after the item reference is cleared.
        this.itemId = item.getUniqueId();
        this.itemRef = new WeakReference<>(item);
        // A null label stays a null reference, and label() returns null in both cases.
        this.labelRef = label == null ? null : new WeakReference<>(label);
        this.endsAt = endsAt;
        this.rarity = rarity;
    }

    Item item() { return itemRef.get(); }
    Entity label() { return labelRef == null ? null : labelRef.get(); }
}
