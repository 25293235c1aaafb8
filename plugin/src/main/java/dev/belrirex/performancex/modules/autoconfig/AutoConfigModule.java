/*
 * Turns a hardware tier and the configured server category into preset config values, previews
 * them to the sender and applies them on confirmation. A run, fed by the Benchmark module's last
 * report or by the manual specs from this module's config, builds a preview and stores it in
 * pendingConfirms under the sender's UUID. confirmAndApply later reads that entry, which must be
 * under five minutes old. It optionally zips the plugin data folder first, applies the stored
 * presets, and then either hands a restart to the AutoRestart module or runs its own countdown to
 * shutdown.
 */
package dev.belrirex.performancex.modules.autoconfig;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.hosting.SharedHostingDetector;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.autoconfig.commands.AutoConfigSubcommand;
import dev.belrirex.performancex.modules.autorestart.AutoRestartModule;
import dev.belrirex.performancex.modules.benchmark.BenchmarkModule;
import dev.belrirex.performancex.modules.benchmark.BenchmarkReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * AutoConfig — main module orchestrator.
 *
 * <p>When enabled, registers the {@code /px autoconfig} subcommand. The user runs
 * benchmark or manual entry to classify their hardware, then gets a preview of
 * recommended config changes. They must confirm to apply unless confirm-required is off.</p>
 *
 * <h3>Flow:</h3>
 * <ol>
 *   <li>{@code /px autoconfig run} — classifies hardware, shows preview + disclaimer</li>
 *   <li>Preview displayed — user reviews changes</li>
 *   <li>{@code /px autoconfig confirm} — backs up configs, applies changes, shows results</li>
 *   <li>If restart enabled — auto-restart countdown begins</li>
 * </ol>
 */
public final class AutoConfigModule extends AbstractModule {

    /**
     * Used as the key for this module's config file in readConfig and returned by id().
     */
    public static final String ID = "auto-config";

    /**
     * Every setting field below is filled only by readConfig, which runs on enable and again on
     * reload.
     */
    private ServerCategory category;
    private boolean autoDetect;
    private int manualRamGb;
    private int manualCpuCores;
    private String manualDiskType;
    private boolean backupEnabled;
    private String backupDir;
    private boolean restartEnabled;
    private int restartCountdown;
    private String restartMessage;
    private boolean confirmRequired;

    /** Pending preview — stores the tier, category and presets between run and confirm. */
    private final Map<UUID, PendingApply> pendingConfirms = new LinkedHashMap<>();

    /**
     * 5 * 60,000 = 300,000 ms; isExpired uses a strict comparison, so an entry exactly 300,000 ms
     * old still counts as valid.
     */
    private static final long PENDING_EXPIRY_MS = 5 * 60_000; // 5 minutes

    /**
     * Snapshot taken at run time: confirm applies these presets and reports this category, even if
     * a reload has changed the category since.
     */
    private static final class PendingApply {
        final HardwareTier tier;
        final ServerCategory category;
        final Map<String, Map<String, Object>> presets;
        final long createdAt;

        PendingApply(final HardwareTier tier, final ServerCategory category,
                     final Map<String, Map<String, Object>> presets) {
            this.tier = tier;
            this.category = category;
            this.presets = presets;
            // Stamped at construction, so running autoconfig again replaces the entry and restarts
            // the five-minute window.
            this.createdAt = System.currentTimeMillis();
        }

        boolean isExpired() {
            // Example: created at t=0, checked at t=300,001 ms gives 300,001 > 300,000, so it is
            // expired.
            return System.currentTimeMillis() - createdAt > PENDING_EXPIRY_MS;
        }
    }

    public AutoConfigModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Auto Configuration";
    }

    @Override
    protected void onEnable() throws Exception {
        // Settings are loaded before the subcommand is registered, so the first command already
        // sees them.
        readConfig();
        // Without a root command nothing is registered, and the module has no command entry point.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new AutoConfigSubcommand(this));
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Previews are dropped so a disable/enable cycle cannot confirm a preview made before it.
        pendingConfirms.clear();
        if (plugin.rootCommand() != null) {
            // Unregisters by the literal name "autoconfig"; it has to match the name the
            // subcommand registers under.
            plugin.rootCommand().unregister("autoconfig");
        }
    }

    @Override
    public void reload() {
        readConfig();
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // "SURVIVAL" is used only when the key is absent; other strings are resolved by
        // ServerCategory.fromString.
        this.category = ServerCategory.fromString(cfg.getString("category", "SURVIVAL"));
        this.autoDetect = cfg.getBoolean("auto-detect", true);
        // The third argument is the fallback handed to ConfigValidator, the same value used as the
        // missing-key default.
        this.manualRamGb = v.positiveInt("manual.ram-gb", cfg.getInt("manual.ram-gb", 8), 8);
        this.manualCpuCores = v.positiveInt("manual.cpu-cores", cfg.getInt("manual.cpu-cores", 4), 4);
        this.manualDiskType = cfg.getString("manual.disk-type", "ssd");
        this.backupEnabled = cfg.getBoolean("backup.enabled", true);
        this.backupDir = cfg.getString("backup.directory", "backups");
        this.restartEnabled = cfg.getBoolean("restart.enabled", false);
        this.restartCountdown = v.positiveInt("restart.countdown-seconds", cfg.getInt("restart.countdown-seconds", 30), 30);
        // {seconds} is filled in by the local countdown in scheduleRestart, and &-codes are
        // converted to section signs there.
        this.restartMessage = cfg.getString("restart.message",
            "&cServer restarting in &e{seconds} &cseconds to apply configuration changes.");
        this.confirmRequired = cfg.getBoolean("confirm-required", true);
    }

    // ── Disclaimer ──────────────────────────────────────────────────────────────

    /**
     * Show the overwrite warning and how to confirm.
     */
    public void showDisclaimer(final CommandSender sender) {
        sender.sendMessage(ChatColor.RED + "============================================");
        sender.sendMessage(ChatColor.RED + " WARNING: AutoConfig will overwrite your");
        sender.sendMessage(ChatColor.RED + " current PerformanceX module configurations");
        sender.sendMessage(ChatColor.RED + " with optimised values for your hardware.");
        sender.sendMessage(ChatColor.RED + "============================================");
        Msg.warn(sender, "Run " + ChatColor.YELLOW + "/px autoconfig confirm"
            + ChatColor.GOLD + " to proceed.");
    }

    // ── Run ─────────────────────────────────────────────────────────────────────

    /**
     * Run with auto-detected hardware tier (requires benchmark module results).
     */
    public void runWithBenchmark(final CommandSender sender) {
        // Try to get existing benchmark results
        dev.belrirex.performancex.core.module.Module mod = plugin.moduleManager().all().get("benchmark");
        // The module is looked up by its string id "benchmark"; a missing or disabled module stops
        // the run before any cast.
        if (mod == null || !mod.isEnabled()) {
            Msg.err(sender, "The Benchmark module is not enabled. Enable it first or use manual mode.");
            return;
        }

        // The cast assumes the module registered as "benchmark" is a BenchmarkModule.
        BenchmarkModule benchmarkModule = (BenchmarkModule) mod;
        BenchmarkReport report = benchmarkModule.getLastReport();

        if (report == null) {
            Msg.err(sender, "No benchmark results available. Run " + ChatColor.YELLOW
                + "/px benchmark run" + ChatColor.RED + " first.");
            return;
        }

        // Check if benchmark is recent (within 5 minutes)
        long ageMs = System.currentTimeMillis() - report.timestampMs;
        // 300,000 ms is five minutes. A report 299 s old passes, while one 301 s old is rejected
        // and needs a fresh benchmark.
        if (ageMs > 300_000) {
            Msg.err(sender, "Benchmark results are older than 5 minutes. Please run a new benchmark.");
            return;
        }

        // Classify
        HardwareTier tier = HardwareTier.classify(report);
        classifyAndPreview(sender, tier);
    }

    /**
     * Run with manual hardware specifications.
     */
    public void runWithManualConfig(final CommandSender sender) {
        // Uses the manual.* values from config, which skips any benchmark or recency check.
        HardwareTier tier = HardwareTier.classifyManual(manualRamGb, manualCpuCores, manualDiskType);
        classifyAndPreview(sender, tier);
    }

    private void classifyAndPreview(final CommandSender sender, final HardwareTier tier) {
        // Nested map of preset values for the current tier and category; this same map is stored
        // for confirm, not regenerated.
        Map<String, Map<String, Object>> presets = ConfigPreset.generate(tier, category);
        // Only counts and describes the differences here; the writing happens in confirmAndApply
        // through ConfigApplier.apply.
        ConfigApplier.ApplyResult preview = ConfigApplier.preview(plugin, presets);

        Msg.header(sender, "AutoConfig Preview");
        // Converts &-style colour codes in the tier colour into section-sign codes that chat
        // understands.
        Msg.row(sender, "Hardware Tier", tier.color().replace('&', '\u00A7') + tier.displayName());
        Msg.row(sender, "Server Category", category.displayName());
        Msg.row(sender, "Modules affected", String.valueOf(preview.moduleCount));
        Msg.row(sender, "Keys to change", String.valueOf(preview.keyCount));

        // Returns before anything is stored, so this run leaves no new pending entry; an older
        // entry from the same sender is left in place.
        if (preview.keyCount == 0) {
            Msg.ok(sender, "All modules are already optimally configured!");
            return;
        }

        sender.sendMessage("");
        Msg.info(sender, "Sample changes:");
        // Shows at most ten changes. With 23 changes, ten lines are printed followed by "... and
        // 13 more."
        int shown = Math.min(preview.changes.size(), 10);
        for (int i = 0; i < shown; i++) {
            sender.sendMessage("  " + ChatColor.GRAY + preview.changes.get(i));
        }
        if (preview.changes.size() > 10) {
            Msg.info(sender, "... and " + (preview.changes.size() - 10) + " more.");
        }

        // Store pending
        UUID senderUuid = getSenderUuid(sender);
        // put replaces any earlier preview from the same sender. This must happen before the
        // auto-apply branch below, which reads the entry back from the map.
        pendingConfirms.put(senderUuid, new PendingApply(tier, category, presets));

        // Shared hosting JVM advice
        if (tier == HardwareTier.SHARED_HOSTING
            || SharedHostingDetector.get().isSharedHosting()) {
            showSharedHostingJvmAdvice(sender);
        }

        // With confirmation off, the preview just stored is applied at once and the disclaimer is
        // never shown.
        if (!confirmRequired) {
            confirmAndApply(sender);
            return;
        }
        sender.sendMessage("");
        showDisclaimer(sender);
    }

    // ── Confirm + Apply ─────────────────────────────────────────────────────────

    public void confirmAndApply(final CommandSender sender) {
        UUID senderUuid = getSenderUuid(sender);
        PendingApply pending = pendingConfirms.get(senderUuid);

        if (pending == null) {
            Msg.err(sender, "No pending configuration to confirm. Run "
                + ChatColor.YELLOW + "/px autoconfig run" + ChatColor.RED + " first.");
            return;
        }

        // Expired entries are removed here, so a second confirm reports that nothing is pending.
        if (pending.isExpired()) {
            pendingConfirms.remove(senderUuid);
            Msg.err(sender, "Pending configuration expired (>5 min). Please run autoconfig again.");
            return;
        }

        // Backup
        if (backupEnabled) {
            Msg.info(sender, "Creating configuration backup...");
            String backupPath = createBackup();
            if (backupPath != null) {
                Msg.ok(sender, "Backup saved: " + ChatColor.GRAY + backupPath);
            } else {
                Msg.warn(sender, "Backup failed. Proceeding anyway...");
            }
        }

        // Apply
        ConfigApplier.ApplyResult result = ConfigApplier.apply(plugin, pending.presets);

        Msg.header(sender, "AutoConfig Applied");
        Msg.row(sender, "Tier", pending.tier.displayName());
        Msg.row(sender, "Category", pending.category.displayName());
        Msg.row(sender, "Modules changed", String.valueOf(result.moduleCount));
        Msg.row(sender, "Keys changed", String.valueOf(result.keyCount));

        // Log all changes
        for (String change : result.changes) {
            plugin.getLogger().info("[AutoConfig] " + change);
        }

        // Removed after applying, so repeating confirm cannot apply the same presets twice.
        pendingConfirms.remove(senderUuid);

        // Schedule restart
        if (restartEnabled) {
            // The delay comes from restart.countdown-seconds, whether the AutoRestart module or
            // the local countdown handles it.
            Msg.warn(sender, "Scheduling server restart in " + restartCountdown + " seconds...");
            scheduleRestart(sender);
        } else {
            Msg.info(sender, "Restart is disabled. Run " + ChatColor.YELLOW
                + "/px reload" + ChatColor.GRAY + " to apply changes without restarting.");
        }
    }

    // ── Backup ──────────────────────────────────────────────────────────────────

    private String createBackup() {
        // The archive covers the whole plugin data folder, every module config included, apart
        // from the backup directory itself.
        File dataFolder = plugin.getDataFolder();
        File backupDirFile = new File(dataFolder, backupDir);
        // An existing directory is reused. mkdirs is called only when it is missing, and a failure
        // there returns null, which the caller reports as a failed backup.
        if (!backupDirFile.exists() && !backupDirFile.mkdirs()) {
            plugin.getLogger().severe("[AutoConfig] Could not create backup directory: "
                + backupDirFile.getAbsolutePath());
            return null;
        }

        // The file name carries the local time down to the second.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        File zipFile = new File(backupDirFile, "autoconfig-" + timestamp + ".zip");

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // Passing the backup directory as excludeDir keeps old backups, and the zip being
            // written, out of the archive.
            addFolderToZip(zos, dataFolder, dataFolder.getAbsolutePath(), backupDirFile);
            // finish writes the zip's central directory before the path is returned; close in
            // finally still runs on success and on failure.
            zos.finish();
            return zipFile.getAbsolutePath();
        } catch (IOException e) {
            plugin.getLogger().severe("[AutoConfig] Backup failed: " + e.getMessage());
            return null;
        } finally {
            if (zos != null) {
                try { zos.close(); } catch (IOException ignored) {}
            }
        }
    }

    private void addFolderToZip(final ZipOutputStream zos, final File folder, final String basePath,
                                final File excludeDir) throws IOException {
        // listFiles returns null for a non-directory or an I/O error, and that folder is then
        // skipped silently.
        File[] files = folder.listFiles();
        if (files == null) return;

        byte[] buffer = new byte[4096];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Skip the backup directory itself
            if (file.getAbsolutePath().equals(excludeDir.getAbsolutePath())) continue;

            // Strips the base path and its separator. For example, base "/data/PX" and file
            // "/data/PX/mod/a.yml" give "mod/a.yml". Backslashes become forward slashes, which zip
            // entry names use.
            String entryName = file.getAbsolutePath().substring(basePath.length() + 1).replace('\\', '/');

            if (file.isDirectory()) {
                // A trailing "/" marks the entry as a directory, so empty folders survive in the
                // archive.
                zos.putNextEntry(new ZipEntry(entryName + "/"));
                zos.closeEntry();
                addFolderToZip(zos, file, basePath, excludeDir);
            } else {
                zos.putNextEntry(new ZipEntry(entryName));
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    int len;
                    // read returns -1 at end of file, which ends the loop. Only the first len
                    // bytes of the shared buffer are written each time.
                    while ((len = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    if (fis != null) {
                        try { fis.close(); } catch (IOException ignored) {}
                    }
                }
                zos.closeEntry();
            }
        }
    }

    // ── Restart Scheduler ───────────────────────────────────────────────────────

    private void scheduleRestart(final CommandSender sender) {
        // Use AutoRestart module if available
        dev.belrirex.performancex.core.module.Module mod = plugin.moduleManager().all().get("auto-restart");
        // When AutoRestart is enabled, the restart is delegated through a console "px restart in N"
        // command. Any exception falls through to the local countdown.
        if (mod != null && mod.isEnabled()) {
            // Delegation sends the console command "px restart in N". Any exception falls through
            // to the local countdown below.
            try {
                AutoRestartModule restartModule = (AutoRestartModule) mod;
                // Execute as console to use the AutoRestart module
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "px restart in " + restartCountdown);
                // Returns only if the dispatch did not throw; the local countdown is then never
                // started.
                return;
            } catch (final Exception e) {
                plugin.getLogger().warning("[AutoConfig] Could not use AutoRestart module: "
                    + e.getMessage());
            }
        }

        // Fallback: simple countdown with the plugin scheduler
        final int[] remaining = {restartCountdown};
        // Colour codes are converted once, and only {seconds} is substituted on each tick.
        final String formattedMessage = restartMessage.replace('&', '\u00A7');
        // One-element arrays let the anonymous Runnable read its own handle and change the counter
        // after creation.
        final TaskHandle[] taskRef = {null};
        // Each run either announces and decrements, or shuts the server down once the counter has
        // reached zero.
        taskRef[0] = plugin.scheduler().repeatGlobal(20L, 20L, new Runnable() {
            @Override
            public void run() {
                // Shutdown happens on the run after the "1" announcement. With a countdown of 30,
                // runs announce 30, 15, 10, then 5 to 1, and the 31st run shuts down.
                if (remaining[0] <= 0) {
                    // Guards against a run that fires before repeatGlobal has returned the handle;
                    // cancel errors are ignored so shutdown still runs.
                    if (taskRef[0] != null) {
                        try { taskRef[0].cancel(); } catch (final Throwable ignored) {}
                    }
                    Bukkit.getServer().shutdown();
                    return;
                }

                // Announce at intervals: restartCountdown, 30s, 15s, 10s, 5s, 4s, 3s, 2s, 1s
                if (remaining[0] == restartCountdown
                    || remaining[0] == 30 || remaining[0] == 15
                    || remaining[0] == 10 || remaining[0] <= 5) {

                    // The message goes only to online players, not to the console.
                    String msg = formattedMessage.replace("{seconds}", String.valueOf(remaining[0]));
                    for (final Player player : Bukkit.getOnlinePlayers()) {
                        player.sendMessage(msg);
                    }
                }

                // The counter is decremented after the announcement check, so the starting value
                // is announced before the first decrement.
                remaining[0]--;
            }
        });
    }

    // ── Shared Hosting JVM advice ───────────────────────────────────────────────

    private void showSharedHostingJvmAdvice(final CommandSender sender) {
        SharedHostingDetector det = SharedHostingDetector.get();
        // Clamped to at least 1 so that a zero or negative detector result cannot produce zero GC
        // threads.
        int cores = Math.max(1, det.effectiveCpuCount());
        long heapMb = det.effectiveMaxHeapMb();

        // Worked example: 6 cores and 6144 MB heap give ParallelGCThreads 4, ConcGCThreads 2, Xms
        // 3072 and a 4m region size. With 1 core and 300 MB, the results are 1, 1 (since 1/2 = 0
        // is clamped up to 1) and Xms 256.
        int parallelGc = Math.max(1, Math.min(cores, 4));
        int concGc = Math.max(1, parallelGc / 2);
        long xms = Math.max(256, heapMb / 2);
        // Regions of 8m are suggested only from 8192 MB of heap upward; smaller heaps get 4m.
        String regionSize = heapMb >= 8192 ? "8m" : "4m";

        sender.sendMessage("");
        sender.sendMessage(ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 Shared Hosting JVM Recommendations \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        sender.sendMessage(ChatColor.GRAY + "Detected: " + ChatColor.WHITE + cores + " effective core(s), " + heapMb + " MB heap");
        sender.sendMessage(ChatColor.GRAY + "Add these flags to your server start script:");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.YELLOW + "  -Xms" + xms + "M -Xmx" + heapMb + "M");
        sender.sendMessage(ChatColor.YELLOW + "  -XX:+UseG1GC");
        sender.sendMessage(ChatColor.YELLOW + "  -XX:ParallelGCThreads=" + parallelGc);
        sender.sendMessage(ChatColor.YELLOW + "  -XX:ConcGCThreads=" + concGc);
        sender.sendMessage(ChatColor.YELLOW + "  -XX:G1HeapRegionSize=" + regionSize);
        sender.sendMessage(ChatColor.YELLOW + "  -XX:G1NewSizePercent=20");
        sender.sendMessage(ChatColor.YELLOW + "  -XX:G1MaxNewSizePercent=40");
        sender.sendMessage(ChatColor.YELLOW + "  -XX:G1ReservePercent=20");
        sender.sendMessage(ChatColor.YELLOW + "  -XX:+UseStringDeduplication");
        sender.sendMessage(ChatColor.YELLOW + "  -XX:+DisableExplicitGC");
        sender.sendMessage(ChatColor.YELLOW + "  -Djava.awt.headless=true");
        sender.sendMessage(ChatColor.GRAY + "Note: remove any existing -XX:+UseConcMarkSweepGC or -XX:+UseParallelGC flags.");
        sender.sendMessage(ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        // The same flags are written to the server log, so they can be copied from there as well
        // as from chat.
        plugin.getLogger().info("[AutoConfig] Shared Hosting JVM flags recommended for "
            + cores + " cores / " + heapMb + "MB heap:");
        plugin.getLogger().info("[AutoConfig]   -Xms" + xms + "M -Xmx" + heapMb + "M"
            + " -XX:+UseG1GC -XX:ParallelGCThreads=" + parallelGc
            + " -XX:ConcGCThreads=" + concGc
            + " -XX:G1HeapRegionSize=" + regionSize
            + " -XX:G1NewSizePercent=20 -XX:G1MaxNewSizePercent=40"
            + " -XX:G1ReservePercent=20 -XX:+UseStringDeduplication"
            + " -XX:+DisableExplicitGC -Djava.awt.headless=true");
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────

    private static UUID getSenderUuid(final CommandSender sender) {
        // Console and other non-player senders all map to the all-zero UUID, so they share one
        // pending slot.
        return sender instanceof Player ? ((Player) sender).getUniqueId() : new UUID(0, 0);
    }
}
