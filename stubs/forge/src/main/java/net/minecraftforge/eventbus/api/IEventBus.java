// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    void register(Object target);
    void unregister(Object target);
    boolean post(Event event);
}
