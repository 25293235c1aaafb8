// Stand-in for the Fabric Loader API (not the real product).
package net.fabricmc.api;

/** The "main" entrypoint of a mod: the loader constructs it and calls onInitialize once at start. */
public interface ModInitializer {
    void onInitialize();
}
