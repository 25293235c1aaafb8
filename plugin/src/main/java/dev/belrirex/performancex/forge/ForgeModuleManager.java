/*
 * Holds modules in a LinkedHashMap keyed by id, so iteration follows registration order, and
 * registering an id again replaces the earlier module in its original slot. enableConfigured turns
 * on modules whose modules.<id> flag is true and skips the monitor, which startup enables on its
 * own.
 */
package dev.belrirex.performancex.forge;

import dev.belrirex.performancex.core.module.Module;
import dev.belrirex.performancex.forge.modules.ForgePerformanceMonitorModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Module registry for the Forge/NeoForge version.
 */
public final class ForgeModuleManager {

    private final ForgeConfig    config;
    private final ForgeScheduler scheduler;

    private final Map<String, Module> modules = new LinkedHashMap<>();
    private ForgePerformanceMonitorModule monitor;

    public ForgeModuleManager(ForgeConfig config, ForgeScheduler scheduler) {
        this.config    = config;
        this.scheduler = scheduler;
    }

    public void setMonitor(ForgePerformanceMonitorModule monitor) {
        this.monitor = monitor;
    }

    public ForgePerformanceMonitorModule monitor() { return monitor; }

    public void register(Module module) {
        modules.put(module.id(), module);
    }

    public void enableConfigured() {
        for (Module m : modules.values()) {
            // The monitor is skipped because onServerStarted enables it directly, whatever its
            // config flag says.
            if (monitor != null && m == monitor) continue;
            // A missing key defaults to false, so a module stays off unless the config lists it.
            boolean on = config.getBoolean("modules." + m.id(), false);
            if (on) m.enable();
        }
    }

    public boolean enable(String id) {
        Module m = modules.get(id);
        if (m == null || m.isEnabled()) return false;
        m.enable();
        // Returns the state after the attempt, so it is false if the module did not end up
        // enabled.
        return m.isEnabled();
    }

    public boolean disable(String id) {
        Module m = modules.get(id);
        if (m == null || !m.isEnabled()) return false;
        m.disable();
        return true;
    }

    public void disableAll() {
        for (Module m : modules.values()) m.disable();
    }

    /**
     * Returns the live map rather than a copy, so callers see later registrations.
     */
    public Map<String, Module> all()        { return modules; }
    public int countEnabled() {
        int n = 0; for (Module m : modules.values()) if (m.isEnabled()) n++; return n;
    }
}
