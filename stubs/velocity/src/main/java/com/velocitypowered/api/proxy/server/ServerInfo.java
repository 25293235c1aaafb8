// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.proxy.server;

/** Describes a backend server. */
public final class ServerInfo {
    private final String name;

    public ServerInfo(String name) { this.name = name; }

    public String getName() { return name; }
}
