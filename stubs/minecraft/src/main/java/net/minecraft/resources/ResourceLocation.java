// Stand-in for Minecraft (not the real game).
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

    /** "ns:path", or the minecraft namespace when the text has no colon. */
    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        // No character check here, unlike the game, which throws on an invalid name; and ":stone"
        // keeps an empty namespace, where the game falls back to minecraft.
        return colon < 0 ? withDefaultNamespace(text) : new ResourceLocation(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
