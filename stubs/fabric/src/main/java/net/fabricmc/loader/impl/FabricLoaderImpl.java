// Stand-in for the Fabric Loader (not the real product).
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The one loader of a run: the launcher fills in the config directory, the mods and the server. */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path configDir = Path.of("config");
    private Object gameInstance;

    /** Starts a new run: no mods, no server. */
    public synchronized void reset(Path configDir) {
        mods.clear();
        this.configDir = configDir;
        gameInstance = null;
    }

    public synchronized void addMod(String id, String version) { mods.put(id, new Mod(id, version)); }

    public void setGameInstance(Object server) { gameInstance = server; }

    @Override public synchronized Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
    @Override public Path getConfigDir() { return configDir; }
    @Override public Object getGameInstance() { return gameInstance; }

    /** A loaded mod: container, metadata and version in one. */
    public static final class Mod implements ModContainer, ModMetadata, Version {
        private final String id;
        private final String version;

        Mod(String id, String version) { this.id = id; this.version = version; }

        @Override public ModMetadata getMetadata() { return this; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return version; }
    }
}
