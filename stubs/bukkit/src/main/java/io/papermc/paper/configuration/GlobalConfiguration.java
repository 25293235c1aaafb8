// Stand-in for the Paper server API (not the real product), written from the plug-in's callers.
package io.papermc.paper.configuration;

/** Paper's global configuration; its presence marks a Paper server. */
public final class GlobalConfiguration {
    private GlobalConfiguration() {}
}
