/*
 * Velocity entry point. The injected constructor stores the proxy, logger and data directory.
 * Initialization builds the config from the data directory and hands it with the proxy to the
 * module manager before registering commands, and shutdown passes control to the module manager's
 * shutdown.
 */
package dev.belrirex.performancex.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import org.slf4j.Logger;

@Plugin(
    id = "performancex",
    name = "PerformanceX",
    version = "CURRENT",
    description = "Proxy-side performance monitoring and optimization.",
    authors = "ExampleDev"
)
public final class PerformanceXVelocityPlugin {

    private final ProxyServer server;
    private final Logger     slf4jLogger;
    private final Path       dataDirectory;

    @Inject
    public PerformanceXVelocityPlugin(ProxyServer server,
                                      Logger logger,
                                      @DataDirectory Path dataDirectory) {
        this.server        = server;
        this.slf4jLogger   = logger;
        this.dataDirectory = dataDirectory;
        logger.info("PerformanceX Velocity loading…");
    }

    @Subscribe
    public void onProxyInitialize(ProxyInitializeEvent event) {
        slf4jLogger.info("PerformanceX starting up on Velocity…");

        VelocityConfig config = new VelocityConfig(dataDirectory);

        VelocityModuleManager.init(server, this, config);

        VelocityCommandHandler.register(server, this);
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        VelocityModuleManager.shutdown();
    }
}
