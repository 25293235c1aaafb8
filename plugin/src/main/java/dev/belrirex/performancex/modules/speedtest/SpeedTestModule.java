package dev.belrirex.performancex.modules.speedtest;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.modules.speedtest.commands.SpeedTestSubcommand;
import dev.belrirex.performancex.modules.speedtest.probes.ChunkGenProbe;
import dev.belrirex.performancex.modules.speedtest.probes.DiskProbe;
import dev.belrirex.performancex.modules.speedtest.probes.NetworkProbe;
import dev.belrirex.performancex.modules.speedtest.probes.TpsProbe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Coordinates a registry of {@link SpeedTestProbe}s and runs them on demand.
 *
 * <p>Each module instance keeps a per-probe history ring so the
 * {@code speedtest} subcommand can compare the just-completed run against the
 * last one. Only one probe runs at a time.</p>
 */
public final class SpeedTestModule extends AbstractModule {

    /**
     * Used as the module config key and as this module's id.
     */
    public static final String ID = "speedtest";

    /** probe-id -> probe. LinkedHashMap so tab-completion order is stable. */
    private final Map<String, SpeedTestProbe> probes = new LinkedHashMap<>();

    /** Guards against concurrent probe runs. */
    private final AtomicBoolean inFlight = new AtomicBoolean(false);

    private boolean allowProbes = true;

    public SpeedTestModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Speed Test"; }

    @Override
    protected void onEnable() throws Exception {
        registerProbe(new DiskProbe(plugin));
        registerProbe(new NetworkProbe());
        registerProbe(new TpsProbe(plugin));
        registerProbe(new ChunkGenProbe(plugin));

        // Probes must be registered first, because readConfig configures only the probes already
        // in the map.
        readConfig();

        // Registered after config is read, so the first command sees configured probes.
        registerSubcommand(new SpeedTestSubcommand(this));
    }

    /** Re-reads the module config and reconfigures the registered probes. */
    @Override
    public void reload() {
        readConfig();
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        allowProbes = cfg.getBoolean("allow_probes", true);

        ConfigurationSection probesCfg = cfg.getConfigurationSection("probes");
        // A missing "probes" section or sub-section passes null; the shown probes then keep their
        // current values, so a reload does not reset them to defaults.
        for (var e : probes.entrySet()) {
            ConfigurationSection section = probesCfg == null
                    ? null
                    : probesCfg.getConfigurationSection(e.getKey());
            try {
                e.getValue().configure(section);
            } catch (Throwable t) {
                plugin.getLogger().warning("Probe " + e.getKey()
                        + " rejected config: " + t);
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // After this, hasProbe and runProbe report every id as unknown.
        probes.clear();
        try {
            // Errors are swallowed so that disable always completes.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("speedtest");
        } catch (Throwable ignored) {}
    }

    private void registerProbe(SpeedTestProbe p) {
        probes.put(p.id(), p);
    }

    private void registerSubcommand(Subcommand sub) {
        if (plugin.rootCommand() != null) plugin.rootCommand().register(sub);
    }

    // ------------------------------------------------------------------
    // Public API used by SpeedTestSubcommand.

    /** Returns an unmodifiable view of the registered probe ids. */
    public Set<String> probeIds() { return Collections.unmodifiableSet(probes.keySet()); }

    public boolean hasProbe(String id) { return probes.containsKey(id); }

    /**
     * Runs the named probe asynchronously and delivers the result to
     * {@code callback} (called from a worker thread).
     *
     * @return {@code false} when the probe is unknown, probes are disabled,
     *         or another run is already in progress.
     */
    public boolean runProbe(String id, Consumer<SpeedTestResult> callback) {
        SpeedTestProbe probe = probes.get(id);
        // Unknown and disabled ids are rejected before the compare-and-set, so they never take the
        // guard.
        if (probe == null) return false;
        if (!allowProbes) return false;
        if (!inFlight.compareAndSet(false, true)) return false;

        plugin.scheduler().runAsync(() -> {
            SpeedTestResult result;
            try {
                result = probe.run();
                // A null result from a probe is replaced, so history and callbacks never see null.
                if (result == null) result = new SpeedTestResult(id + ": no result", "");
            } catch (Throwable t) {
                // A throwing probe becomes a normal result: for example "disk: failed —
                // IOException", with the message as details, or "" if it has none.
                result = new SpeedTestResult(
                        id + ": failed — " + t.getClass().getSimpleName(),
                        t.getMessage() == null ? "" : t.getMessage());
            } finally {
                // The guard is released before the result is stored and delivered, so a new run
                // may start while this callback is still sending.
                inFlight.set(false);
            }
            storeResult(id, result);
            try {
                if (callback != null) callback.accept(result);
            } catch (Throwable t) {
                plugin.getLogger().warning("speedtest callback for " + id + " threw: " + t);
            }
        });
        return true;
    }

    public boolean isBusy() { return inFlight.get(); }

    /**
     * Returns the newest stored entry, or null until a result exists.
     */
    public SpeedTestResult previousResult(String probeId) {
        var h = history.get(probeId);
        if (h == null) return null;
        synchronized (h) { return h.isEmpty() ? null : h.get(h.size() - 1); }
    }

    public List<SpeedTestResult> history(String probeId) {
        var h = history.get(probeId);
        if (h == null) return Collections.emptyList();
        // Returns a copy taken under the list lock, so callers can iterate without holding it.
        synchronized (h) { return new ArrayList<>(h); }
    }

    private static final int HISTORY_SIZE = 5;
    private final ConcurrentHashMap<String, List<SpeedTestResult>> history =
            new ConcurrentHashMap<>();

    private void storeResult(String probeId, SpeedTestResult result) {
        var newList = Collections.synchronizedList(new ArrayList<SpeedTestResult>());
        // putIfAbsent makes concurrent first stores for one probe share a single list.
        var existing = history.putIfAbsent(probeId, newList);
        var h = existing == null ? newList : existing;
        // The add and the trim must form one step under the lock. With a size of 5, a sixth result
        // drops the oldest.
        synchronized (h) {
            h.add(result);
            while (h.size() > HISTORY_SIZE) h.remove(0);
        }
    }
}
