/*
 * Listens for a mine reset event from the first of two known plugin event classes that loads, and
 * turns each reset into a timed window that other code can poll through isResetActive. onEnable
 * reads the window length and two flags from config, then registers an executor that sends each
 * event to onReset. onReset raises the flag and schedules an async task to lower it once the
 * window ends. A generation counter shared with that task keeps an older task from closing a
 * window that a later reset reopened.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

/**
 * Hooks the mine reset event from Prison or MineResetLite and keeps a reset
 * window open for a configured time after each reset.
 */
public final class PrisonMinesIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "prisonmines";

    /**
     * Raised on each reset and lowered by the latest reset's delayed task or by onDisable; it is
     * read from other threads, so it is atomic.
     */
    private final AtomicBoolean resetActive = new AtomicBoolean(false);
    /** Counts resets so that only the close task of the latest reset clears the flag. */
    private final AtomicInteger resetGeneration = new AtomicInteger(0);
    private long resetWindowMs;
    private boolean clearItemsOnReset;
    private boolean throttleMobSpawnDuringReset;

    public PrisonMinesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Prison";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        // The raw config value and a 10000 ms fallback both go through the validator, so the
        // stored window is the validator's result and not the file value itself.
        resetWindowMs = validator.positiveLong("reset_window_ms",
                getConfig().getLong("reset_window_ms", 10000L), 10000L);
        clearItemsOnReset = getConfig().getBoolean("clear_items_on_reset", true);
        throttleMobSpawnDuringReset = getConfig().getBoolean("throttle_mob_spawn_during_reset", true);

        final String[] eventClassNames = {
            "tech.mcprison.prison.spigot.api.PrisonMineResetEvent",
            "io.github.lokka30.mineResetLite.events.MineResetEvent"
        };
        // Candidates are tried in order, and the loop stops at the first one that registers, so at
        // most one event class is listened to; if neither loads, enabling finishes with no
        // listener at all.
        for (final String eventClassName : eventClassNames) {
            try {
                @SuppressWarnings("unchecked")
                final Class<? extends Event> eventClass =
                        (Class<? extends Event>) Class.forName(eventClassName);
                // ignoreCancelled is false, so the executor also runs for events that another
                // listener cancelled.
                plugin.getServer().getPluginManager().registerEvent(
                        eventClass, this, EventPriority.HIGH,
                        new EventExecutor() {
                            @Override
                            public void execute(final Listener listener, final Event event) {
                                // The listener argument is ignored; every event goes to this
                                // instance's onReset.
                                PrisonMinesIntegration.this.onReset(event);
                            }
                        }, plugin, false);
                debug("Listening to mine reset event: " + eventClassName);
                break;
            } catch (Throwable ignored) {
                // class not on classpath — try next candidate
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // This removes the reflective registration too, because it was bound with this object as
        // the listener.
        HandlerList.unregisterAll(this);
        resetActive.set(false);
    }

    private void onReset(final Event event) {
        final int generation;
        // Bumping the generation and raising the flag under the lock the close task uses keeps
        // that task from passing its generation check just before a new reset and then lowering
        // the flag that reset just raised.
        synchronized (resetActive) {
            generation = resetGeneration.incrementAndGet();
            resetActive.set(true);
        }
        debug("Mine reset detected — window open for " + resetWindowMs + "ms");
        // The delay converts ms to ticks at 50 ms per tick, rounding down: 10000 ms gives 200
        // ticks. Resets at 0 s and 6 s get generations 1 and 2. The first task runs at 10 s, sees
        // 2, and leaves the flag set; the second task lowers it at 16 s.
        plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, new Runnable() {
            @Override
            public void run() {
                synchronized (resetActive) {
                    if (resetGeneration.get() == generation) {
                        resetActive.set(false);
                    }
                }
            }
        }, resetWindowMs / 50L);
    }

    /** True while a mine reset window is open. */
    public boolean isResetActive() {
        return resetActive.get();
    }

    /** True when items should be cleared on mine reset. */
    public boolean clearItemsOnReset() {
        return clearItemsOnReset;
    }

    /** True when this integration wants mob spawning throttled during a mine reset. */
    public boolean throttleMobSpawnDuringReset() {
        return throttleMobSpawnDuringReset;
    }
}
