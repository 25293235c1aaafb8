/*
 * Compares a two-level preset map (module id, then config path, then value) against each module's
 * loaded configuration and reports every key whose value differs, as lines of the form "module |
 * path | old -> new". preview only builds that report. apply runs the same comparison, writes each
 * differing value into the module's configuration and saves that module's file. Both return an
 * ApplyResult, and keys whose values already match are left out of it.
 */
package dev.belrirex.performancex.modules.autoconfig;

import dev.belrirex.performancex.PerformanceXPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Applies the generated preset to the loaded module configs.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>{@link #preview} returns a human-readable list of {@code module | path | old -> new}
 *       changes without modifying anything.</li>
 *   <li>{@link #apply} sets each changed value in the module's {@link FileConfiguration}
 *       and saves the file to {@code modules/<id>.yml}.</li>
 * </ul>
 */
public final class ConfigApplier {

    private ConfigApplier() {}

    /**
     * Result of one preview or apply pass. keyCount always equals changes.size(), and moduleCount
     * counts only modules that have at least one differing key.
     */
    public static final class ApplyResult {
        public final List<String> changes;
        public final int moduleCount;
        public final int keyCount;
        public ApplyResult(List<String> changes, int moduleCount, int keyCount) {
            this.changes = changes;
            this.moduleCount = moduleCount;
            this.keyCount = keyCount;
        }
    }

    /** Preview the diff without touching files. */
    public static ApplyResult preview(PerformanceXPlugin plugin, Map<String, Map<String, Object>> presets) {
        List<String> changes = new ArrayList<>();
        int modules = 0;
        for (Map.Entry<String, Map<String, Object>> e : presets.entrySet()) {
            String moduleId = e.getKey();
            Map<String, Object> kv = e.getValue();
            var cfg = plugin.configManager().getModuleConfig(moduleId);
            // Set on the first differing key, so a module whose preset values all match adds
            // nothing to moduleCount; e.g. three modules with a single differing key between them
            // give moduleCount 1 and keyCount 1.
            boolean touched = false;
            for (Map.Entry<String, Object> kvE : kv.entrySet()) {
                String path = kvE.getKey();
                Object newVal = kvE.getValue();
                // A null old value never equals a non-null preset value, so a path absent from the
                // config is always reported and, in apply, written.
                Object oldVal = cfg.get(path);
                if (!equal(oldVal, newVal)) {
                    changes.add(moduleId + " | " + path + " | " + stringify(oldVal) + " -> " + stringify(newVal));
                    touched = true;
                }
            }
            if (touched) modules++;
        }
        return new ApplyResult(changes, modules, changes.size());
    }

    /** Apply presets: write changed keys to module configs and save the affected files. */
    public static ApplyResult apply(PerformanceXPlugin plugin, Map<String, Map<String, Object>> presets) {
        List<String> changes = new ArrayList<>();
        int modules = 0;
        for (Map.Entry<String, Map<String, Object>> e : presets.entrySet()) {
            String moduleId = e.getKey();
            Map<String, Object> kv = e.getValue();
            var cfg = plugin.configManager().getModuleConfig(moduleId);
            boolean touched = false;
            for (Map.Entry<String, Object> kvE : kv.entrySet()) {
                String path = kvE.getKey();
                Object newVal = kvE.getValue();
                // The old value is read before set, so each change line shows the value from
                // before this apply.
                Object oldVal = cfg.get(path);
                if (!equal(oldVal, newVal)) {
                    cfg.set(path, newVal);
                    changes.add(moduleId + " | " + path + " | " + stringify(oldVal) + " -> " + stringify(newVal));
                    touched = true;
                }
            }
            if (touched) {
                modules++;
                try {
                    // Only modules with at least one change are saved, to modules/<id>.yml under
                    // the plugin's data folder; modules with no differing key are not written.
                    cfg.save(new File(plugin.getDataFolder(), "modules/" + moduleId + ".yml"));
                } catch (IOException ex) {
                    // A failed save is only logged. The value already set in memory stays, its
                    // lines stay in changes, and the remaining modules are still processed.
                    plugin.getLogger().severe("[AutoConfig] Failed to save " + moduleId + ".yml: " + ex.getMessage());
                }
            }
        }
        return new ApplyResult(changes, modules, changes.size());
    }

    /**
     * Decides whether a key changed: the same reference (including two nulls) is equal, and a
     * single null is unequal.
     */
    private static boolean equal(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        // Numbers compare by value across boxed types, so a preset Integer 8 matches a stored Long
        // 8, and Integer 8 against Double 8.0 compares 8.0 == 8.0; a plain Integer.equals(Long)
        // would report a change that isn't one.
        if (a instanceof Number && b instanceof Number) {
            // Integral numbers compare as longs; any floating-point side compares as doubles
            if (!(a instanceof Double) && !(b instanceof Double) && !(a instanceof Float) && !(b instanceof Float)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        // Everything else, including a Number against a String, falls back to a.equals(b).
        return a.equals(b);
    }

    /**
     * Used only for the change lines, where a missing value reads "(unset)".
     */
    private static String stringify(Object o) {
        return o == null ? "(unset)" : o.toString();
    }
}
