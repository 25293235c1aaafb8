// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** Conversions of a metadata value to the usual types. */
public abstract class MetadataValueAdapter implements MetadataValue {
    protected final Plugin owningPlugin;

    protected MetadataValueAdapter(Plugin owningPlugin) { this.owningPlugin = owningPlugin; }

    @Override public Plugin getOwningPlugin() { return owningPlugin; }
    /**
     * Bukkit gives 0 for a Boolean and for text like "2.7"; this stub gives 1 for true and parses
     * text as a double, so "2.7" gives 2.
     */
    @Override public int asInt() { Object v = value(); return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : parse(v).intValue(); }
    @Override public float asFloat() { Object v = value(); return v instanceof Number ? ((Number) v).floatValue() : parse(v).floatValue(); }
    @Override public double asDouble() { Object v = value(); return v instanceof Number ? ((Number) v).doubleValue() : parse(v).doubleValue(); }
    @Override public long asLong() { Object v = value(); return v instanceof Number ? ((Number) v).longValue() : parse(v).longValue(); }
    @Override public short asShort() { return (short) asInt(); }
    @Override public byte asByte() { return (byte) asInt(); }

    @Override public boolean asBoolean() {
        Object v = value();
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) return Boolean.parseBoolean((String) v);
        return v != null;
    }

    @Override public String asString() { Object v = value(); return v == null ? "" : v.toString(); }

    private static Double parse(Object v) {
        if (v instanceof String) { try { return Double.valueOf((String) v); } catch (NumberFormatException ignored) {} }
        return 0d;
    }
}
