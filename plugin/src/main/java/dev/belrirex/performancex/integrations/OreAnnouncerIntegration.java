package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Material;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.Plugin;

/**
 * Integration for OreAnnouncer plugin.
 * 
 * Records when ore blocks are broken and reports whether such a break happened
 * within the configured window while the server TPS is below a threshold.
 */
public final class OreAnnouncerIntegration extends AbstractIntegration {

    public static final String ID = "oreannouncer";

    private Object oreAnnouncerInstance;
    /**
     * Null when the server class has no getTPS method; isOreScanActive then skips the TPS test and
     * reports the scan as active.
     */
    private Method getTps;

    /** Length of the window after an ore break in milliseconds (load from config). */
    private volatile long oreScanThrottleMs = 500;

    /** TPS threshold used by the scan check (load from config). */
    private volatile double throttleBelowTps = 17.0;

    /** Timestamp of the last recorded ore scan. */
    private volatile long lastScanTimestampMs = 0;

    /** Listener registered to track block breaks for throttle monitoring. */
    private Listener oreListener;

    public OreAnnouncerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "OreAnnouncer";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // 1. Load configuration with validation
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        oreScanThrottleMs = v.positiveLong("ore_scan_throttle_ms",
                getConfig().getLong("ore_scan_throttle_ms", 500), 500);
        throttleBelowTps = v.positiveDouble("throttle_below_tps",
                getConfig().getDouble("throttle_below_tps", 17.0), 17.0);

        // 2. Verify the plugin is actually enabled on the server
        Plugin oaPlugin = plugin.getServer().getPluginManager().getPlugin("OreAnnouncer");
        if (oaPlugin == null) {
            throw new Exception("OreAnnouncer plugin not found");
        }

        // 3. Cache OreAnnouncer main instance via reflection
        try {
            oreAnnouncerInstance = Class.forName("dev.espi.oreannouncer.OreAnnouncer")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable t) {
            // Falls back to the Bukkit plugin object, so oreAnnouncerInstance is non-null after a
            // successful enable.
            oreAnnouncerInstance = oaPlugin;
        }

        // 4. Cache TPS method via reflection (Paper only)
        try {
            // Looked up on the runtime server class. If it is absent, that is not an error and
            // getTps stays null.
            getTps = plugin.getServer().getClass().getMethod("getTPS");
        } catch (NoSuchMethodException ignored) {
            // Not available — no TPS-based check
        }

        // 5. Register lightweight block break listener for throttle monitoring
        // We watch for block breaks to track scan timing
        registerOreListener();
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregister the listener
        if (oreListener != null) {
            HandlerList.unregisterAll(oreListener);
        }
        oreListener = null;
        oreAnnouncerInstance = null;
        getTps = null;
        // Resetting to 0 makes isOreScanActive return false after a re-enable until a new ore
        // break or recordOreScan call.
        lastScanTimestampMs = 0;
    }

    /**
     * Registers a lightweight MONITOR-priority listener on BlockBreakEvent
     * to track ore block breaks.
     */
    private void registerOreListener() {
        // This empty listener serves only as the handle passed to registerEvent and later to
        // HandlerList.unregisterAll in onDisable.
        oreListener = new Listener() {
            // This class exists only for HandlerList management
            // The actual listener is registered below
        };

        // Registered at MONITOR with ignoreCancelled false, so cancelled breaks also update the
        // timestamp.
        plugin.getServer().getPluginManager().registerEvent(
                BlockBreakEvent.class,
                oreListener,
                EventPriority.MONITOR,
                (listener, event) -> {
                    // The executor receives a plain Event, so the type is checked before the cast.
                    if (!(event instanceof BlockBreakEvent)) return;
                    BlockBreakEvent breakEvent = (BlockBreakEvent) event;
                    Material mat = breakEvent.getBlock().getType();
                    String name = mat.name();
                    // Substring match on the enum name, so any material whose name contains ORE
                    // counts, for example IRON_ORE and DEEPSLATE_IRON_ORE.
                    if (name.contains("ORE") || name.contains("ANCIENT_DEBRIS")) {
                        lastScanTimestampMs = System.currentTimeMillis();
                    }
                },
                plugin,
                false
        );
    }

    /**
     * Returns true if an ore scan was recorded within oreScanThrottleMs and the
     * server TPS is below the configured threshold (or cannot be determined).
     *
     * Returns false if:
     * - No scan was recorded within oreScanThrottleMs
     * - Server TPS is at or above the configured threshold
     */
    public boolean isOreScanActive() {
        long now = System.currentTimeMillis();

        // Check window: no recent scan means no active scan
        if (now - lastScanTimestampMs >= oreScanThrottleMs) {
            return false; // Scan window has closed
        }

        // Check TPS: a healthy server reports no active scan
        if (getTps != null) {
            try {
                double[] tpsArr = (double[]) getTps.invoke(plugin.getServer());
                // Only the first array entry is compared. A null or empty array leaves the result
                // true, as a missing method or a reflection error does.
                if (tpsArr != null && tpsArr.length > 0 && tpsArr[0] >= throttleBelowTps) {
                    return false; // TPS is at or above threshold
                }
            } catch (Throwable ignored) {
                // On reflection error, treat the scan as active
            }
        }

        return true; // Within scan window and TPS is low or unknown
    }

    /**
     * Records that an ore scan has occurred. Should be called when scanning starts.
     */
    public void recordOreScan() {
        lastScanTimestampMs = System.currentTimeMillis();
    }

    public long oreScanThrottleMs() { return oreScanThrottleMs; }
    public double throttleBelowTps() { return throttleBelowTps; }
    public long lastScanTimestampMs() { return lastScanTimestampMs; }
}
