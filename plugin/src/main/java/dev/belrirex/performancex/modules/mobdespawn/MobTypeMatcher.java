package dev.belrirex.performancex.modules.mobdespawn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bukkit.entity.Entity;

/**
 * Extensibility hook for resolving an {@link Entity} to a {@link MobTypeKey}.
 *
 * <p>By default this resolver uses {@link Entity#getType()} via
 * {@link MobTypeKey#ofVanilla(Entity)}. Registered extensions can either
 * return a {@link MobTypeKey} for an entity or {@code null} to fall through
 * to the next extension and finally the vanilla mapping.
 */
public final class MobTypeMatcher {

    /**
     * Extensions are tried in registration order, and the first non-null key wins.
     */
    private final List<Function<Entity, MobTypeKey>> extensions = new ArrayList<>();

    public void register(Function<Entity, MobTypeKey> resolver) {
        extensions.add(resolver);
    }

    /**
     * This removes only the first equal entry. A lambda is matched by identity, so the caller must
     * pass the same reference it registered.
     */
    public void unregister(Function<Entity, MobTypeKey> resolver) {
        extensions.remove(resolver);
    }

    /**
     * A throwing extension is treated like one returning null. If none answers, entity.getType()
     * decides, and a null entity gives "minecraft:".
     */
    public MobTypeKey resolve(Entity entity) {
        for (Function<Entity, MobTypeKey> fn : extensions) {
            try {
                MobTypeKey k = fn.apply(entity);
                if (k != null) return k;
            } catch (Throwable ignored) {
                // A failing extension is skipped.
            }
        }
        return MobTypeKey.ofVanilla(entity);
    }
}
