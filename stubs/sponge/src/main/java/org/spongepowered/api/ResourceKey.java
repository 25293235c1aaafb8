// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api;

import net.kyori.adventure.key.Key;

public interface ResourceKey extends Key {

    static ResourceKey of(String namespace, String value) { return new Plain(namespace, value); }

    static ResourceKey minecraft(String value) { return of("minecraft", value); }

    static ResourceKey sponge(String value) { return of("sponge", value); }

    /** "ns:value", or "minecraft:value" when no namespace is given. */
    static ResourceKey resolve(String formatted) {
        int colon = formatted.indexOf(':');
        return colon < 0 ? minecraft(formatted) : of(formatted.substring(0, colon), formatted.substring(colon + 1));
    }

    record Plain(String namespace, String value) implements ResourceKey {
        @Override public String asString() { return namespace + ":" + value; }
        @Override public String toString() { return asString(); }
    }
}
