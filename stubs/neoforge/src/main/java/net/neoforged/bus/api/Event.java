// Stand-in for NeoForge (not the real loader).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
