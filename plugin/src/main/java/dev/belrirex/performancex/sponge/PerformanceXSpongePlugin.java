/*
 * Entry point that Sponge constructs with an injected plugin container and logger, then drives
 * through its lifecycle listeners. Command registration hands the container to
 * SpongeCommandHandler. Engine start passes the server and container to SpongeServerHolder.set and
 * then calls SpongeModuleManager.init. Engine stop calls SpongeModuleManager.shutdown before
 * SpongeServerHolder.clear, the reverse of the startup order.
 */
package dev.belrirex.performancex.sponge;

import com.google.inject.Inject;

import java.util.logging.Logger;

import org.spongepowered.api.Server;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.event.lifecycle.StartedEngineEvent;
import org.spongepowered.api.event.lifecycle.StoppingEngineEvent;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.builtin.jvm.Plugin;

/**
 * PerformanceX Sponge plugin entry point.
 *
 * Lifecycle:
 *   constructor          -> logger init
 *   RegisterCommandEvent -> register the /px command
 *   StartedEngineEvent   -> store server reference, init modules
 *   StoppingEngineEvent  -> shutdown all modules
 */
@Plugin("performancex")
public final class PerformanceXSpongePlugin {

    /**
     * Kept from injection so that the later listeners can identify this plugin when registering
     * commands and initialising modules.
     */
    private final PluginContainer container;
    private final Logger logger;

    @Inject
    public PerformanceXSpongePlugin(PluginContainer container, Logger logger) {
        this.container = container;
        this.logger = logger;
        logger.info("PerformanceX Sponge initializing");
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Listener
    public void onRegisterCommands(RegisterCommandEvent<Command.Parameterized> event) {
        // The command handlers read module state from SpongeModuleManager only when a command
        // runs, so the tree can be registered before any module exists.
        SpongeCommandHandler.register(event, container);
    }

    /**
     * The server reference is stored before modules are initialised, so it is already in the
     * holder while SpongeModuleManager.init runs.
     */
    @Listener
    public void onServerStarted(StartedEngineEvent<Server> event) {
        logger.info("PerformanceX starting up on Sponge...");

        // Store server reference
        SpongeServerHolder.set(event.engine(), container);

        // Initialise modules
        SpongeModuleManager.init(container);
    }

    /**
     * Modules shut down while the holder still holds the server, and only then is the reference
     * cleared.
     */
    @Listener
    public void onServerStopping(StoppingEngineEvent<Server> event) {
        SpongeModuleManager.shutdown();
        SpongeServerHolder.clear();
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public PluginContainer getContainer() { return container; }
}
