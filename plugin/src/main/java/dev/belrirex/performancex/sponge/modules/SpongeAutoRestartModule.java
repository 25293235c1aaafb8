/*
 * Counts down from the configured interval in steps of 20 ticks and broadcasts one warning at the
 * chosen number of minutes left. At zero it writes an empty marker file and asks the server to
 * shut down. An interval of zero or less skips scheduling entirely, and onDisable cancels the
 * countdown task.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.Sponge;

/**
 * Sponge auto-restart module.
 *
 * <p>Counts down to a scheduled restart, broadcasts warnings, writes a marker file and
 * triggers a graceful server shutdown.
 */
public final class SpongeAutoRestartModule extends SpongeAbstractModule {

    private int restartIntervalHours;
    private int warnMinutesBefore;
    private String markerFile;

    private TaskHandle countdownTask = TaskHandle.NOOP;
    /**
     * Counts countdown runs times 20, not elapsed wall time; 12 hours starts at 12 × 3600 × 20 =
     * 864000.
     */
    private int ticksUntilRestart;

    public SpongeAutoRestartModule(SpongeScheduler scheduler, SpongeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "auto-restart"; }
    @Override public String displayName() { return "Auto Restart (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        restartIntervalHours = cfg.getInt("restart_interval_hours", 12);
        warnMinutesBefore    = cfg.getInt("warn_minutes_before", 5);
        markerFile           = cfg.getString("marker_file", ".restart");

        if (restartIntervalHours <= 0) {
            LOGGER.info("[auto-restart] restart_interval_hours=0 — auto-restart disabled.");
            return;
        }

        // Convert interval to ticks (20 ticks per second)
        ticksUntilRestart = restartIntervalHours * 3600 * 20;

        countdownTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        countdownTask.cancel();
        countdownTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs once every 20 ticks
        ticksUntilRestart -= 20;
        int secondsLeft = ticksUntilRestart / 20;

        // Exact match, so the warning is sent once, on the run that leaves 300 seconds for the
        // default 5 minutes; a warning longer than the interval is never sent.
        if (secondsLeft == warnMinutesBefore * 60) {
            broadcast("[PerformanceX] Server will restart in " + warnMinutesBefore + " minutes.");
        }

        if (ticksUntilRestart <= 0) {
            // performRestart is reached again on later runs if the server keeps ticking after the
            // shutdown call, since the count only goes further below zero.
            performRestart();
        }
    }

    private void performRestart() {
        LOGGER.info("[auto-restart] Initiating scheduled restart.");
        broadcast("[PerformanceX] Server restarting now. Back soon!");

        // Write marker file
        try {
            // A relative marker path resolves against the process working directory; Files.write
            // creates the file or truncates it to zero bytes.
            Path marker = Paths.get(markerFile);
            Files.write(marker, new byte[0]);
        } catch (IOException e) {
            LOGGER.warning("[auto-restart] Could not write marker file: " + e.getMessage());
        }

        // Graceful shutdown
        try {
            // Failures of the shutdown call are logged instead of thrown, so they do not escape
            // the scheduled task.
            Sponge.server().shutdown(Component.text("[PerformanceX] Scheduled restart"));
        } catch (Throwable t) {
            LOGGER.warning("[auto-restart] Shutdown call failed: " + t.getMessage());
        }
    }

    private static void broadcast(String msg) {
        try {
            Sponge.server().broadcastAudience().sendMessage(
                    net.kyori.adventure.text.Component.text(msg));
        } catch (Throwable ignored) {}
    }
}
