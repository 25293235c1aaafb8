// Stand-in for NeoForge (not the real loader).
package net.neoforged.bus.api;

/** An event a listener may cancel; later listeners then do not see it and the host skips its default outcome. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) { ((Event) this).canceled = canceled; }
    default boolean isCanceled() { return ((Event) this).canceled; }
}
