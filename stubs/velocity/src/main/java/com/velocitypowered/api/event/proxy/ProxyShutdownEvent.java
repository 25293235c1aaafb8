// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.event.proxy;

/** Fired when the proxy stops. */
public final class ProxyShutdownEvent {
}
