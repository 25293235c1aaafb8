// Stand-in for the Folia server API (not the real product), written from the plug-in's callers.
package io.papermc.paper.threadedregions;

/** The Folia server core; its presence marks a Folia server. */
public final class RegionizedServer {
    private RegionizedServer() {}
}
