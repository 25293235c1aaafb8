/*
 * Records the wall-clock time of the most recent AncientGates gate event and answers whether one
 * happened within a configurable protection window. onEnable reads the settings, requires the
 * AncientGates main class, then registers this object for every listed event class it can load,
 * all feeding recordActivation. isGateActivating and getMillisSinceLastActivation read the shared
 * timestamp, and onDisable unregisters every handler and resets it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

@SuppressWarnings("unused")
public final class AncientGatesIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "ancientgates";

    /**
     * Zero means no activation seen since enable or since the last disable; AtomicLong lets the
     * time be written and read from different threads.
     */
    private final AtomicLong lastActivationMs = new AtomicLong(0L);

    private volatile boolean protectGateEntities;
    private volatile long gateActivationProtectionMs;

    /**
     * Alternative fully qualified names; only those that load are listened to, so a name that does
     * not match costs nothing.
     */
    private static final String[] GATE_EVENT_CLASSES = {
        "org.mcteam.ancientgates.event.GateOpenEvent",
        "org.mcteam.ancientgates.event.GateCloseEvent",
        "org.mcteam.ancientgates.event.GateActivateEvent",
        "org.mcteam.ancientgates.GateOpenEvent",
        "org.mcteam.ancientgates.GateActivateEvent"
    };

    public AncientGatesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
        this.protectGateEntities = true;
        this.gateActivationProtectionMs = 2000L;
    }

    @Override
    public String pluginName() {
        return "AncientGates";
    }

    @Override
    public String id() {
        return ID;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onEnable() throws Exception {
        this.protectGateEntities = getConfig().getBoolean("protect_gate_entities", true);

        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        this.gateActivationProtectionMs = validator.positiveLong(
            "gate_activation_protection_ms",
            getConfig().getLong("gate_activation_protection_ms", 2000L),
            2000L);

        // Throws ClassNotFoundException when AncientGates is absent, ending onEnable before any
        // handler is registered.
        Class.forName("org.mcteam.ancientgates.AncientGates");

        int registered = 0;
        for (String className : GATE_EVENT_CLASSES) {
            try {
                Class<? extends Event> evtCls =
                    (Class<? extends Event>) Class.forName(className);
                // Open, close and activate events all count as an activation, and the final false
                // means cancelled events are recorded too.
                plugin.getServer().getPluginManager().registerEvent(
                    evtCls, this,
                    EventPriority.MONITOR,
                    new EventExecutor() {
                        @Override
                        public void execute(Listener l, Event ev) {
                            recordActivation();
                        }
                    },
                    plugin, false);
                // Reached only after a successful registration; a name that fails to load or
                // register is skipped by the catch and not counted.
                debug("Listening to AncientGates event: " + className);
                registered++;
            } catch (Throwable ignored) {
            }
        }

        if (registered == 0) {
            debug("No AncientGates event classes resolved; activation tracking inactive");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Every handler was registered with this object as the listener, so one call removes all
        // of them.
        HandlerList.unregisterAll(this);
        lastActivationMs.set(0L);
    }

    private void recordActivation() {
        lastActivationMs.set(System.currentTimeMillis());
    }

    public boolean isGateActivating() {
        long last = lastActivationMs.get();
        if (last == 0L) return false;
        // Example with a 2000 ms window: a last activation at 10000 and a current time of 11500
        // give 1500 and true; at 12000 the difference equals the window and the result is false.
        return (System.currentTimeMillis() - last) < gateActivationProtectionMs;
    }

    public boolean isProtectGateEntities() {
        return protectGateEntities;
    }

    public long getGateActivationProtectionMs() {
        return gateActivationProtectionMs;
    }

    public long getMillisSinceLastActivation() {
        long last = lastActivationMs.get();
        // Returns -1 when no activation has been recorded, so callers can tell "never" apart from
        // zero.
        return last == 0L ? -1L : System.currentTimeMillis() - last;
    }
}
