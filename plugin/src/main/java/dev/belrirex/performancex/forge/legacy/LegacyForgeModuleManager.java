/*
 * Keeps the registered modules keyed by id and toggles them on request. At startup,
 * enableConfigured turns modules on from config but skips the monitor module. The command class
 * reads and changes state only through enable, disable, all and countEnabled.
 */
package dev.belrirex.performancex.forge.legacy;

import dev.belrirex.performancex.core.module.Module;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgePerformanceMonitorModule;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LegacyForgeModuleManager {

    private final LegacyForgeConfig config;
    private final LegacyForgeScheduler scheduler;

    /**
     * LinkedHashMap keeps registration order. Registering a duplicate id replaces the module but
     * keeps its original position.
     */
    private final Map<String, Module> modules = new LinkedHashMap<>();
    private LegacyForgePerformanceMonitorModule monitor;

    public LegacyForgeModuleManager(LegacyForgeConfig config, LegacyForgeScheduler scheduler) {
        this.config = config;
        this.scheduler = scheduler;
    }

    public void setMonitor(LegacyForgePerformanceMonitorModule monitor) {
        this.monitor = monitor;
    }

    public LegacyForgePerformanceMonitorModule monitor() {
        return monitor;
    }

    public void register(Module module) {
        modules.put(module.id(), module);
    }

    public void enableConfigured() {
        for (Module m : modules.values()) {
            // The check is by identity. The monitor is never enabled from config here.
            if (monitor != null && m == monitor) continue;

            // For example, id "foo" reads the key "modules.foo". A missing key leaves the module
            // off.
            boolean on = config.getBoolean("modules." + m.id(), false);
            if (on) m.enable();
        }
    }

    public boolean enable(String id) {
        Module m = modules.get(id);
        if (m == null) return false;
        if (m.isEnabled()) return false;
        m.enable();
        // Reports the state after the call, so a module that stays off after enable() counts as a
        // failure.
        return m.isEnabled();
    }

    public boolean disable(String id) {
        Module m = modules.get(id);
        if (m == null) return false;
        if (!m.isEnabled()) return false;
        m.disable();
        return true;
    }

    public void disableAll() {
        for (Module m : modules.values()) {
            m.disable();
        }
    }

    public Map<String, Module> all() {
        // Returns the live map, not a copy, so callers iterate the current modules.
        return modules;
    }

    public int countEnabled() {
        int n = 0;
        for (Module m : modules.values()) {
            if (m.isEnabled()) n++;
        }
        return n;
    }
}
