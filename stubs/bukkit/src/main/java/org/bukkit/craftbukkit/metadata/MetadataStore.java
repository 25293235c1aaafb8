// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.metadata;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Metadata of one object: per key, one value per owning plug-in. */
public final class MetadataStore {
    private final Map<String, List<MetadataValue>> values = new ConcurrentHashMap<>();

    public void set(String key, MetadataValue value) {
        List<MetadataValue> list = values.computeIfAbsent(key, k -> new ArrayList<>());
        synchronized (list) {
            list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
            list.add(value);
        }
    }

    public List<MetadataValue> get(String key) {
        List<MetadataValue> list = values.get(key);
        if (list == null) return Collections.emptyList();
        synchronized (list) { return new ArrayList<>(list); }
    }

    public boolean has(String key) { List<MetadataValue> l = values.get(key); return l != null && !l.isEmpty(); }

    public void remove(String key, Plugin owner) {
        List<MetadataValue> list = values.get(key);
        if (list == null) return;
        synchronized (list) { list.removeIf(v -> v.getOwningPlugin() == owner); }
    }
}
