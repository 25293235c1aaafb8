// Stand-in for a Sponge plug-in container (Sponge host): the metadata read from sponge_plugins.json and the instance.
package examplehost.sponge;

import java.net.URI;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.metadata.PluginMetadata;

final class HostPluginContainer implements PluginContainer {

    private final PluginMetadata metadata;
    private Object instance;

    HostPluginContainer(PluginMetadata metadata) { this.metadata = metadata; }

    void setInstance(Object instance) { this.instance = instance; }

    @Override public PluginMetadata metadata() { return metadata; }
    @Override public Logger logger() { return LogManager.getLogger(metadata.id()); }
    @Override public Object instance() { return instance; }
    @Override public Optional<URI> locateResource(URI relative) { return Optional.empty(); }
    @Override public String toString() { return metadata.id(); }
}
