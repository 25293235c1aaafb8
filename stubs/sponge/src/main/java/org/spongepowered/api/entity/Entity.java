// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity;

import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.data.Key;
import org.spongepowered.api.data.value.ListValue;
import org.spongepowered.api.data.value.Value;
import org.spongepowered.api.world.Locatable;

public interface Entity extends Locatable {
    EntityType<?> type();
    UUID uniqueId();
    boolean isRemoved();
    boolean isLoaded();
    void remove();
    ListValue.Mutable<Entity> passengers();
    Optional<Entity> vehicle();
    Optional<Component> customName();
    /** The value under the key, empty when the entity has none. */
    <E> Optional<E> get(Key<? extends Value<E>> key);
    <E> void offer(Key<? extends Value<E>> key, E value);
}
