// Stand-in for NeoForge (not the real loader).
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
    void register(Object target);
    void unregister(Object target);
    <T extends Event> T post(T event);
}
