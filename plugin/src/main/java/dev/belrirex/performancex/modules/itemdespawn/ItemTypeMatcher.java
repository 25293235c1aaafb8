package dev.belrirex.performancex.modules.itemdespawn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bukkit.entity.Item;

/**
 * Central registry that resolves a dropped {@link Item} entity to an {@link ItemTypeKey}.
 *
 * <p>Extensions are registered via {@link #register(Function)}. When the item isn't claimed by any
 * extension we fall back to the item's {@link org.bukkit.Material}.
 *
 * <p>Extensions that return {@code null} fall through to the next extension and ultimately to the
 * vanilla material lookup.
 */
public final class ItemTypeMatcher {

    /**
     * Resolvers are consulted in registration order, so an earlier one can claim an item before a
     * later one.
     */
    private final List<Function<Item, ItemTypeKey>> extensions = new ArrayList<>();

    /** Register a custom resolver; returning {@code null} means "not my item, try next". */
    public void register(Function<Item, ItemTypeKey> resolver) {
        extensions.add(resolver);
    }

    public void unregister(Function<Item, ItemTypeKey> resolver) {
        // Removal goes by equals, so a lambda must be unregistered with the same instance that was
        // registered.
        extensions.remove(resolver);
    }

    public ItemTypeKey resolve(Item item) {
        for (Function<Item, ItemTypeKey> fn : extensions) {
            try {
                ItemTypeKey k = fn.apply(item);
                if (k != null) return k;
            } catch (Throwable ignored) {
                // bad extension — skip; don't break item detection
            }
        }
        // This fallback is reached when no resolver claims the item. A null item resolves to
        // minecraft with an empty path.
        return ItemTypeKey.ofVanilla(item);
    }
}
