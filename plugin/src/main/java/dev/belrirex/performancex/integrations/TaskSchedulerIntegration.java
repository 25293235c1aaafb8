package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Optional integration marker for **TaskScheduler**. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TaskSchedulerIntegration extends AbstractIntegration {

    public static final String ID = "taskscheduler";

    public TaskSchedulerIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TaskScheduler";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Only presence under the exact name "TaskScheduler" is required; throwing makes enabling
        // fail, and no state is kept for onDisable to clear.
        if (this.plugin.getServer().getPluginManager().getPlugin("TaskScheduler") == null) {
            throw new Exception("TaskScheduler not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
