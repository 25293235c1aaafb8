// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of values kept in memory, addressed by '.'-separated paths. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;
    private final String fullPath;

    /** A root section. */
    protected MemorySection() { this.parent = null; this.path = ""; this.fullPath = ""; }

    protected MemorySection(MemorySection parent, String path) {
        this.parent = parent; this.path = path;
        this.fullPath = parent.fullPath.isEmpty() ? path : parent.fullPath + "." + path;
    }

    private MemorySection root() { MemorySection s = this; while (s.parent != null) s = s.parent; return s; }

    /** The root's defaults section; null when it has none and create is false. */
    protected MemorySection defaultsSection(boolean create) { return null; }

    private Object defaultFor(String relativePath) {
        MemorySection defaults = root().defaultsSection(false);
        if (defaults == null) return null;
        return defaults.get(fullPath.isEmpty() ? relativePath : fullPath + "." + relativePath, null);
    }

    /**
     * Only this section's own entries are listed; Bukkit's getKeys also adds the defaults' keys
     * when the root's copyDefaults option is on.
     */
    @Override public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection) {
                for (String k : ((MemorySection) e.getValue()).getKeys(true)) out.add(e.getKey() + "." + k);
            }
        }
        return out;
    }

    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : getKeys(deep)) out.put(k, get(k));
        return out;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    /**
     * Defaults are never consulted here; Bukkit's isSet answers as contains does when the root's
     * copyDefaults option is on.
     */
    @Override public boolean isSet(String path) { return get(path, null) != null; }
    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public ConfigurationSection getParent() { return parent; }

    @Override public Object get(String path) {
        Object v = get(path, null);
        return v != null ? v : defaultFor(path);
    }

    @Override public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // The separator is always '.'; Bukkit reads it from the root's pathSeparator option.
        int dot = path.indexOf('.');
        if (dot < 0) { Object v = map.get(path); return v != null ? v : def; }
        Object child = map.get(path.substring(0, dot));
        if (!(child instanceof MemorySection)) return def;
        return ((MemorySection) child).get(path.substring(dot + 1), def);
    }

    @Override public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else if (value instanceof Map) createSection(path, (Map<?, ?>) value);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = map.get(head);
        if (!(child instanceof MemorySection)) {
            if (value == null) return;
            child = createSection(head);
        }
        ((MemorySection) child).set(path.substring(dot + 1), value);
    }

    @Override public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            MemorySection s = new MemorySection(this, path);
            map.put(path, s);
            return s;
        }
        String head = path.substring(0, dot);
        Object child = map.get(head);
        if (!(child instanceof MemorySection)) child = createSection(head);
        return ((MemorySection) child).createSection(path.substring(dot + 1));
    }

    @Override public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map) section.createSection(String.valueOf(e.getKey()), (Map<?, ?>) e.getValue());
            else section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    @Override public String getString(String path) { return getString(path, asStringOrNull(defaultFor(path))); }
    @Override public String getString(String path, String def) {
        Object v = get(path, null);
        return v != null && !(v instanceof MemorySection) ? String.valueOf(v) : def;
    }
    @Override public boolean isString(String path) { return get(path) instanceof String; }

    @Override public int getInt(String path) { return getInt(path, defaultFor(path) instanceof Number ? ((Number) defaultFor(path)).intValue() : 0); }
    @Override public int getInt(String path, int def) { Object v = get(path, null); return v instanceof Number ? ((Number) v).intValue() : def; }
    @Override public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override public boolean getBoolean(String path) { return getBoolean(path, defaultFor(path) instanceof Boolean && (Boolean) defaultFor(path)); }
    @Override public boolean getBoolean(String path, boolean def) { Object v = get(path, null); return v instanceof Boolean ? (Boolean) v : def; }
    @Override public boolean isBoolean(String path) { return get(path) instanceof Boolean; }

    @Override public double getDouble(String path) { return getDouble(path, defaultFor(path) instanceof Number ? ((Number) defaultFor(path)).doubleValue() : 0); }
    @Override public double getDouble(String path, double def) { Object v = get(path, null); return v instanceof Number ? ((Number) v).doubleValue() : def; }
    @Override public boolean isDouble(String path) { return get(path) instanceof Double; }

    @Override public long getLong(String path) { return getLong(path, defaultFor(path) instanceof Number ? ((Number) defaultFor(path)).longValue() : 0); }
    @Override public long getLong(String path, long def) { Object v = get(path, null); return v instanceof Number ? ((Number) v).longValue() : def; }
    @Override public boolean isLong(String path) { return get(path) instanceof Long; }

    @Override public List<?> getList(String path) { Object d = defaultFor(path); return getList(path, d instanceof List ? (List<?>) d : null); }
    @Override public List<?> getList(String path, List<?> def) { Object v = get(path, null); return v instanceof List ? (List<?>) v : def; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    @Override public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        return out;
    }

    @Override public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> out = new ArrayList<>();
        if (list == null) return out;
        for (Object o : list) {
            // Character elements are skipped here and in getDoubleList, while Bukkit adds their
            // char code.
            if (o instanceof Number) out.add(((Number) o).intValue());
            else if (o instanceof String) { try { out.add(Integer.valueOf((String) o)); } catch (NumberFormatException ignored) {} }
        }
        return out;
    }

    @Override public List<Double> getDoubleList(String path) {
        List<?> list = getList(path);
        List<Double> out = new ArrayList<>();
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof Number) out.add(((Number) o).doubleValue());
            else if (o instanceof String) { try { out.add(Double.valueOf((String) o)); } catch (NumberFormatException ignored) {} }
        }
        return out;
    }

    @Override public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        List<Map<?, ?>> out = new ArrayList<>();
        if (list == null) return out;
        for (Object o : list) if (o instanceof Map) out.add((Map<?, ?>) o);
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v instanceof ConfigurationSection) return (ConfigurationSection) v;
        Object d = defaultFor(path);
        return d instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override public void addDefault(String path, Object value) {
        MemorySection defaults = root().defaultsSection(true);
        if (defaults != null) defaults.set(fullPath.isEmpty() ? path : fullPath + "." + path, value);
    }

    private static String asStringOrNull(Object o) { return o == null || o instanceof MemorySection ? null : String.valueOf(o); }

    /** Plain maps/lists of this section, for writing out. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof MemorySection ? ((MemorySection) v).toMap() : v);
        }
        return out;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
