// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.data;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.data.value.Value;
import org.spongepowered.api.item.inventory.ItemStackSnapshot;

public final class Keys {

    public static final Key<Value<Component>> CUSTOM_NAME = key("custom_name");
    public static final Key<Value<Boolean>> IS_ADULT = key("is_adult");
    public static final Key<Value<Boolean>> IS_AI_ENABLED = key("is_ai_enabled");
    public static final Key<Value<Boolean>> IS_CUSTOM_NAME_VISIBLE = key("is_custom_name_visible");
    public static final Key<Value<ItemStackSnapshot>> ITEM_STACK_SNAPSHOT = key("item_stack_snapshot");

    private Keys() {}

    private static <V extends Value<?>> Key<V> key(String value) {
        return new Named<>(ResourceKey.sponge(value));
    }

    /**
     * Each key here holds only its resource key, whereas SpongeAPI keys also carry their value and
     * element types.
     */
    private record Named<V extends Value<?>>(ResourceKey key) implements Key<V> {}
}
