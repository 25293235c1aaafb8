// Stand-in for the Fabric Loader API (not the real product).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

/** The loader: the mods it loaded, the config directory and the running game instance. */
public interface FabricLoader {
    static FabricLoader getInstance() { return net.fabricmc.loader.impl.FabricLoaderImpl.INSTANCE; }

    Optional<ModContainer> getModContainer(String id);

    Path getConfigDir();

    /** The running server, or null before it exists. */
    Object getGameInstance();
}
