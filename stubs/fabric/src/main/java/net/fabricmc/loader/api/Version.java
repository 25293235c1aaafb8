// Stand-in for the Fabric Loader API (not the real product).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
