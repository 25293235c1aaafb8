/*
 * Counts down a configured number of hours once per second on the global scheduler, broadcasts one
 * warning a configured number of minutes before the end, then writes an empty marker file and
 * halts the server. onEnable resets the countdown each time it runs, and an interval of zero or
 * less leaves nothing scheduled.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Fabric-compatible AutoRestart module.
 *
 * <p>Counts down server-ticks and halts the server
 * after {@code restart_interval_hours}. Broadcasts a warning message
 * {@code warn_minutes_before} minutes before restart.
 *
 * <p>Config:
 * <pre>
 * [modules.auto-restart]
 * restart_interval_hours = 12
 * warn_minutes_before    = 5
 * marker_file            = ".restart"
 * </pre>
 */
public final class FabricAutoRestartModule extends FabricAbstractModule {

    private int restartIntervalHours;
    private int warnMinutesBefore;
    private String markerFile;

    private TaskHandle countdownTask = TaskHandle.NOOP;
    private TaskHandle warnTask      = TaskHandle.NOOP;
    /**
     * Remaining time in ticks, lowered by 20 on each call to tick; for 12 hours it starts at 12 *
     * 3600 * 20 = 864000.
     */
    private int ticksUntilRestart;

    public FabricAutoRestartModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "auto-restart"; }
    @Override public String displayName() { return "Auto Restart (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        restartIntervalHours = cfg.getInt    ("restart_interval_hours", 12);
        warnMinutesBefore    = cfg.getInt    ("warn_minutes_before",    5);
        markerFile           = cfg.getString ("marker_file",            ".restart");

        if (restartIntervalHours <= 0) {
            LOGGER.info("[auto-restart] restart_interval_hours=0 — auto-restart disabled.");
            return;
        }

        ticksUntilRestart = restartIntervalHours * 3600 * 20;

        // Count down every 20 ticks (1 second)
        countdownTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        countdownTask.cancel();
        countdownTask = TaskHandle.NOOP;
        warnTask.cancel();
        warnTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Called once per 20 ticks
        ticksUntilRestart -= 20;
        // The countdown starts at a multiple of 20 and falls by 20, so secondsLeft passes through
        // every whole second and the exact match below fires once; for 12 hours with a 5 minute
        // warning it hits 300 on the 42900th call. A warning period not shorter than the whole
        // interval is never reached.
        int secondsLeft = ticksUntilRestart / 20;

        // Warning broadcast
        if (secondsLeft == warnMinutesBefore * 60) {
            Object srv = FabricServerHolder.get();
            if (srv != null) {
                FabricMinecraft.broadcastMessage(srv,
                        "[PerformanceX] Server will restart in "
                        + warnMinutesBefore + " minutes.");
            }
        }

        // The task is not cancelled here; if performRestart returns early for lack of a server,
        // the condition stays true and the restart is retried every second.
        if (ticksUntilRestart <= 0) {
            performRestart();
        }
    }

    private void performRestart() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        LOGGER.info("[auto-restart] Initiating scheduled restart.");
        FabricMinecraft.broadcastMessage(server, "[PerformanceX] Server restarting now. Back soon!");

        // Write an empty marker file for intentional restarts
        try {
            // A relative marker path resolves against the process working directory; writing empty
            // bytes creates the file or truncates an existing one.
            Path marker = Paths.get(markerFile);
            Files.write(marker, new byte[0]);
        } catch (IOException e) {
            LOGGER.warning("[auto-restart] Could not write marker file: " + e.getMessage());
        }

        FabricMinecraft.halt(server, true);
    }
}
