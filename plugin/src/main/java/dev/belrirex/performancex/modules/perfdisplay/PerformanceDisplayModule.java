/*
 * Shows live server-health text in placed holograms. It uses the FancyHolograms integration when
 * its backend is active, and NMS floating labels otherwise. Placements are kept in the module
 * config under placements.<name> as a world name plus x, y and z. They are loaded into the
 * holograms map, and every spawn or update runs through the region scheduler at the hologram's
 * location. A repeating global task builds one text from the monitor snapshot by filling
 * placeholders in the line templates, and sends it only to holograms whose last text differs. A
 * chunk-load listener respawns NMS labels that are no longer valid. Enabling registers the
 * listener and the display subcommand, and disabling removes both.
 */
package dev.belrirex.performancex.modules.perfdisplay;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.FancyHologramsIntegration;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public final class PerformanceDisplayModule extends AbstractModule implements Listener {

    public static final String ID = "perf-display";

    /**
     * Keyed by placement name. Insertion order sets the update order and the order seen through
     * holograms().
     */
    private final Map<String, HologramEntry> holograms = new LinkedHashMap<>();
    /**
     * Holds the repeating update task; cancelTasks cancels and empties it.
     */
    private final List<TaskHandle> tasks = new ArrayList<>();

    private int updateIntervalTicks = 20;
    /**
     * One template per display line, joined with newlines by buildText.
     */
    private List<String> lines = new ArrayList<>();

    public PerformanceDisplayModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Performance Display"; }

    @Override
    protected void onEnable() throws Exception {
        requires("monitor");
        readConfig();

        spawnSavedHolograms();
        scheduleUpdateTask();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new PerformanceDisplaySubcommand(this));
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Tasks are cancelled before despawning so no update is queued for entries being removed.
        // despawnAll walks the map, so the map is cleared only afterwards.
        cancelTasks();
        despawnAll();
        holograms.clear();
        HandlerList.unregisterAll(this);
        try {
            // Wrapped so a failure while unregistering the subcommand does not abort the rest of
            // disable.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("display");
        } catch (Throwable ignored) {}
    }

    @Override
    public void reload() {
        cancelTasks();
        despawnAll();
        holograms.clear();
        // Entries are rebuilt from the saved placements, so only holograms persisted in the config
        // come back.
        readConfig();
        spawnSavedHolograms();
        scheduleUpdateTask();
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        updateIntervalTicks = v.positiveInt("update_interval_ticks",
                cfg.getInt("update_interval_ticks", 20), 20);
        // The list is refilled on each read. When the config gives no lines, the seven built-in
        // templates below are used, so lines is never empty afterwards.
        lines.clear();
        List<String> cfgLines = cfg.getStringList("lines");
        if (cfgLines != null) lines.addAll(cfgLines);
        if (lines.isEmpty()) {
            lines.add("<gray>─── <gold><bold>Server Health</bold></gold> <gray>───");
            lines.add("<gray>TPS  <{tps_color}>{tps}</{tps_color}>");
            lines.add("<gray>MSPT <{mspt_color}>{mspt}ms</{mspt_color}>");
            lines.add("<gray>RAM  <yellow>{ram_used}</yellow><gray>/{ram_max} MB");
            lines.add("<gray>Players  <white>{players}");
            lines.add("<gray>Entities <white>{entities}");
            lines.add("<gray>Chunks   <white>{chunks}");
        }
    }

    private void cancelTasks() {
        for (TaskHandle h : tasks) { try { h.cancel(); } catch (Throwable ignored) {} }
        tasks.clear();
    }

    private void scheduleUpdateTask() {
        tasks.add(plugin.scheduler().repeatGlobal(updateIntervalTicks, updateIntervalTicks,
                new Runnable() { @Override public void run() { updateAll(); } }));
    }

    /** Returns the FancyHolograms integration if loaded and its backend is active, null otherwise. */
    private FancyHologramsIntegration getFancyHolograms() {
        if (plugin.integrationManager() == null) return null;
        FancyHologramsIntegration fh = plugin.integrationManager()
                .as("fancyholograms", FancyHologramsIntegration.class);
        // Returns null when there is no integration manager, no such integration, or its backend
        // is off. Callers treat null as the signal to use NMS labels.
        return (fh != null && fh.isBackendEnabled()) ? fh : null;
    }

    private void updateAll() {
        // When there are no holograms, no snapshot is read and no text is built.
        if (holograms.isEmpty()) return;
        String text = buildText(getSnapshot());
        for (final HologramEntry entry : holograms.values()) {
            // lastText is set here, before the region task runs, so the same text is not queued
            // twice for one hologram.
            if (text.equals(entry.lastText)) continue;
            entry.lastText = text;
            final HologramEntry e = entry;
            final String t = text;
            plugin.scheduler().runAtRegion(entry.location, new Runnable() {
                @Override public void run() { updateEntry(e, t); }
            });
        }
    }

    private void updateEntry(HologramEntry entry, String text) {
        FancyHologramsIntegration fh = getFancyHolograms();
        // The FancyHolograms path is used only when a hologram with this name exists there.
        // Splitting with limit -1 keeps trailing empty lines.
        if (fh != null && fh.hasHologram(entry.name)) {
            fh.updateHologram(entry.name, Arrays.asList(text.split("\n", -1)));
            return;
        }
        // Invalid NMS entities are not repaired here; spawnEntities replaces them, for example
        // after a chunk load.
        if (!entry.isValid()) return;
        // A single entity is a text display holding every line. Otherwise there is one label per
        // line, and labels beyond the text's line count get "": with 3 labels and 2 lines, the
        // third is blanked.
        if (entry.entities.size() == 1) {
            plugin.nmsAdapter().updateLabel(entry.entities.get(0), text);
        } else {
            String[] lineArr = text.split("\n", -1);
            for (int i = 0; i < entry.entities.size(); i++) {
                String line = i < lineArr.length ? lineArr[i] : "";
                plugin.nmsAdapter().updateLabel(entry.entities.get(i), line);
            }
        }
    }

    void placeHologram(String name, Location location) {
        // Removing any hologram with the same name first makes a placement replace it, including
        // its saved config.
        removeHologram(name);
        // Cloned so later changes to the caller's Location do not move the hologram.
        HologramEntry entry = new HologramEntry(name, location.clone());
        holograms.put(name, entry);

        final HologramEntry e = entry;
        plugin.scheduler().runAtRegion(location, new Runnable() {
            @Override public void run() { spawnEntities(e); }
        });

        // Only the world name and x, y, z are saved, so spawnSavedHolograms rebuilds the location
        // without yaw or pitch.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        cfg.set("placements." + name + ".world", location.getWorld().getName());
        cfg.set("placements." + name + ".x", location.getX());
        cfg.set("placements." + name + ".y", location.getY());
        cfg.set("placements." + name + ".z", location.getZ());
        plugin.configManager().saveModuleConfig(ID);
    }

    /**
     * Returns false and leaves the config untouched when no hologram has this name.
     */
    boolean removeHologram(String name) {
        HologramEntry entry = holograms.remove(name);
        if (entry == null) return false;
        despawnEntry(entry);
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        // Setting the section to null deletes the whole placement entry.
        cfg.set("placements." + name, null);
        plugin.configManager().saveModuleConfig(ID);
        return true;
    }

    /**
     * Read-only view for the subcommand.
     */
    Map<String, HologramEntry> holograms() { return Collections.unmodifiableMap(holograms); }
    public int hologramCount() { return holograms.size(); }

    /** Despawns every hologram and spawns the saved placements again, keeping config and tasks. */
    public void refreshDisplayEntities() {
        despawnAll();
        // The map is cleared so entries are rebuilt from config. Tasks and the line templates are
        // left as they are.
        holograms.clear();
        spawnSavedHolograms();
    }

    private void spawnEntities(HologramEntry entry) {
        // An entry with live NMS entities is left alone, so overlapping spawn requests do not
        // duplicate labels. A FancyHolograms-backed entry has no entities, so it never counts as
        // valid.
        if (entry.isValid()) return;

        // Prefer FancyHolograms backend when active
        FancyHologramsIntegration fh = getFancyHolograms();
        if (fh != null) {
            // FancyHolograms receives the raw templates, not resolved text. Placeholders there are
            // filled by the next update with a new text.
            boolean created = fh.createHologram(entry.name, entry.location, lines);
            if (created) return;
            // fall through to NMS if FH creation failed
        }

        // NMS backend
        despawnNmsEntities(entry);
        spawnNmsEntities(entry);
    }

    private void spawnNmsEntities(HologramEntry entry) {
        // The labels start with the current snapshot's text instead of waiting for the next
        // update.
        String text = buildText(getSnapshot());
        if (plugin.nmsAdapter().hasTextDisplay()) {
            Entity e = plugin.nmsAdapter().spawnFloatingLabel(entry.location, text);
            if (e != null) entry.entities.add(e);
        } else {
            String[] lineArr = text.split("\n", -1);
            for (int i = 0; i < lineArr.length; i++) {
                // Without text displays each line is its own label, 0.3 blocks below the previous
                // one: the last line sits at the base.
                Location loc = entry.location.clone().add(0, (lineArr.length - 1 - i) * 0.3, 0);
                Entity e = plugin.nmsAdapter().spawnFloatingLabel(loc, lineArr[i]);
                if (e != null) entry.entities.add(e);
            }
        }
    }

    /**
     * Removal errors are ignored per entity, and the list is always emptied.
     */
    private void despawnNmsEntities(HologramEntry entry) {
        for (Entity e : entry.entities) {
            try { plugin.nmsAdapter().removeLabel(e); } catch (Throwable ignored) {}
        }
        entry.entities.clear();
    }

    /**
     * Both backends are cleaned, since which one created the hologram is not recorded on the
     * entry.
     */
    private void despawnEntry(HologramEntry entry) {
        FancyHologramsIntegration fh = getFancyHolograms();
        if (fh != null) fh.removeHologram(entry.name);
        despawnNmsEntities(entry);
    }

    private void despawnAll() {
        for (HologramEntry entry : holograms.values()) despawnEntry(entry);
    }

    private void spawnSavedHolograms() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigurationSection sec = cfg.getConfigurationSection("placements");
        if (sec == null) return;
        // Only top-level names are read. Entries without a world are skipped silently, a missing
        // world is logged, and missing coordinates read as 0.
        for (String name : sec.getKeys(false)) {
            String worldName = sec.getString(name + ".world");
            if (worldName == null) continue;
            World world = plugin.getServer().getWorld(worldName);
            if (world == null) {
                plugin.getLogger().warning("[" + ID + "] World '" + worldName
                        + "' not found for hologram '" + name + "' — skipping.");
                continue;
            }
            double x = sec.getDouble(name + ".x");
            double y = sec.getDouble(name + ".y");
            double z = sec.getDouble(name + ".z");
            Location loc = new Location(world, x, y, z);
            final HologramEntry entry = new HologramEntry(name, loc);
            holograms.put(name, entry);
            plugin.scheduler().runAtRegion(loc, new Runnable() {
                @Override public void run() { spawnEntities(entry); }
            });
        }
    }

    /**
     * Respawns invalid NMS labels for holograms whose block lies in the loaded chunk.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Only needed when using NMS backend — FancyHolograms manages its own entities
        if (getFancyHolograms() != null) return;
        Chunk chunk = event.getChunk();
        for (HologramEntry entry : holograms.values()) {
            Location loc = entry.location;
            if (loc.getWorld() == null) continue;
            if (!loc.getWorld().equals(chunk.getWorld())) continue;
            // Shifting a block coordinate right by 4 gives its chunk coordinate, rounding toward
            // negative: x = 37 gives 2 and x = -1 gives -1.
            if ((loc.getBlockX() >> 4) != chunk.getX()) continue;
            if ((loc.getBlockZ() >> 4) != chunk.getZ()) continue;
            // Labels that are still valid are kept.
            if (entry.isValid()) continue;
            final HologramEntry e = entry;
            plugin.scheduler().runAtRegion(loc, new Runnable() {
                @Override public void run() { spawnEntities(e); }
            });
        }
    }

    /** Builds the multi-line hologram text from the configured line templates. */
    String buildText(MonitorSnapshot s) {
        // Lines are joined with '\n' and no trailing newline, which matches the per-line splitting
        // in updateEntry and spawnNmsEntities.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(resolveLine(lines.get(i), s));
        }
        return sb.toString();
    }

    private String resolveLine(String template, MonitorSnapshot s) {
        // With no snapshot, every value placeholder becomes "?" and the color tokens become gray,
        // so tags such as <{tps_color}> stay well-formed.
        if (s == null) {
            return template
                    .replace("{tps}",          "?")
                    .replace("{tps_1m}",       "?")
                    .replace("{tps_5m}",       "?")
                    .replace("{tps_15m}",      "?")
                    .replace("{mspt}",         "?")
                    .replace("{ram_used}",     "?")
                    .replace("{ram_max}",      "?")
                    .replace("{ram_pct}",      "?")
                    .replace("{players}",      "?")
                    .replace("{entities}",     "?")
                    .replace("{chunks}",       "?")
                    .replace("{tps_color}",    "gray")
                    .replace("{mspt_color}",   "gray");
        }

        // Integer division turns bytes into whole MiB. Example: 1,610,612,736 used of
        // 4,294,967,296 max gives 1536/4096 MB, and 153600 / 4096 truncates to 37 percent. A zero
        // max gives 0 percent.
        long ramUsedMb = s.usedHeapBytes / (1024 * 1024);
        long ramMaxMb  = s.maxHeapBytes  / (1024 * 1024);
        int  ramPct    = ramMaxMb > 0 ? (int)(ramUsedMb * 100 / ramMaxMb) : 0;

        // Color token names used as tags in the line templates
        String tpsColor  = s.tps1m     >= 18.0 ? "green"  : s.tps1m     >= 15.0 ? "yellow" : "red";
        // MSPT color: 40 or less is green, up to 60 is yellow, and above that is red. For example,
        // 45.3 is yellow.
        String msptColor = s.msptAverage <= 40.0 ? "green" : s.msptAverage <= 60.0 ? "yellow" : "red";

        // The color tokens are replaced like the values, inside the tag brackets of the templates.
        // Each placeholder includes its closing brace, so {tps} never touches {tps_1m}.
        return template
                .replace("{tps}",         fmt1(s.tps1m))
                .replace("{tps_1m}",      fmt1(s.tps1m))
                .replace("{tps_5m}",      fmt1(s.tps5m))
                .replace("{tps_15m}",     fmt1(s.tps15m))
                .replace("{mspt}",        fmt1(s.msptAverage))
                .replace("{ram_used}",    String.valueOf(ramUsedMb))
                .replace("{ram_max}",     String.valueOf(ramMaxMb))
                .replace("{ram_pct}",     String.valueOf(ramPct))
                .replace("{players}",     String.valueOf(s.onlinePlayers))
                .replace("{entities}",    String.valueOf(s.totalEntities()))
                .replace("{chunks}",      String.valueOf(s.totalChunks()))
                .replace("{tps_color}",   tpsColor)
                .replace("{mspt_color}",  msptColor);
    }

    /**
     * String.format uses the default locale, so the decimal separator follows the server's locale.
     */
    private static String fmt1(double v) { return String.format("%.1f", v); }

    /**
     * Returns null unless the monitor module is registered and enabled, and every caller handles
     * that null.
     */
    MonitorSnapshot getSnapshot() {
        Object o = plugin.moduleManager().all().get("monitor");
        if (o instanceof PerformanceMonitorModule) {
            PerformanceMonitorModule m = (PerformanceMonitorModule) o;
            if (m.isEnabled()) return m.snapshot();
        }
        return null;
    }
}
