/*
 * Handles the "entities" subcommand: the first argument picks one of six actions, matched
 * case-insensitively, and anything else gets an error line. The info and caps actions read the
 * entity-limiter config file directly. Sweep needs the running, enabled module instance, which it
 * finds through the module manager by id. Sweep and counts hand their work to the plugin's global
 * scheduler, and that task then queues a second global task to send the result, so the reply
 * follows the sender's progress line. Reload refreshes the config manager before asking the module
 * manager to reload the module.
 */
package dev.belrirex.performancex.modules.entitylimiter.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.entitylimiter.EntityLimiterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;

public final class EntitiesSubcommand implements Subcommand {

    /**
     * Action names offered by tab completion; execute matches the same six strings but never reads
     * this list, so a new action must be added in both places.
     */
    private static final List<String> SUB_ACTIONS = Arrays.asList(
            "info", "sweep", "counts", "caps", "reload", "help");

    private final PerformanceXPlugin plugin;

    public EntitiesSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "entities"; }
    @Override public String permission() { return "performancex.command.entities"; }
    @Override public String usage()      { return "entities <info|sweep|counts|caps|reload|help>"; }

    /** Grab a live reference to the running EntityLimiterModule, or null if not loaded / not enabled. */
    private EntityLimiterModule module() {
        // Lookup uses the literal id "entity-limiter"; a missing entry, an object of another type
        // or a registered but disabled module all give null, which callers treat as "not enabled".
        Object m = plugin.moduleManager().all().get("entity-limiter");
        if (m instanceof EntityLimiterModule && ((EntityLimiterModule) m).isEnabled()) {
            return (EntityLimiterModule) m;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Execute
    // ------------------------------------------------------------------

    @Override
    public void execute(final CommandSender sender, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // Lowercasing makes matching case-insensitive, so "INFO" and "Info" both run info; any
        // arguments after the action are ignored by every action.
        String sub = args[0].toLowerCase();

        if ("help".equals(sub)) {
            sendHelp(sender);
            return;
        }
        if ("info".equals(sub)) {
            executeInfo(sender);
            return;
        }
        if ("sweep".equals(sub)) {
            executeSweep(sender);
            return;
        }
        if ("counts".equals(sub)) {
            executeCounts(sender);
            return;
        }
        if ("caps".equals(sub)) {
            executeCaps(sender);
            return;
        }
        if ("reload".equals(sub)) {
            executeReload(sender);
            return;
        }

        sender.sendMessage("§cUnknown sub-action. Use §e/px entities help§c.");
    }

    // ------------------------------------------------------------------
    // /px entities info
    // ------------------------------------------------------------------

    private void executeInfo(CommandSender sender) {
        // Values come from the config, not the running module, so info shows the file's settings
        // even while the module is disabled; only the status line reflects the live module.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("entity-limiter");

        long intervalSeconds = cfg.getLong("sweep.interval_seconds", 30L);
        boolean perChunk   = cfg.getBoolean("sweep.per_chunk", true);
        // A negative cap, including the default -1 when the key is absent, is printed as disabled.
        int     totalCap   = cfg.getInt("caps.total", -1);
        // These fallbacks hold only when the whole xp_merge section is absent; if the section
        // exists but lacks "enabled", the default becomes true. Example: no xp_merge section
        // prints off, an empty xp_merge section prints on.
        boolean xpEnabled  = false;
        double  xpRadius   = 3.0;
        int     xpMaxValue = 10000;

        ConfigurationSection xpSec = cfg.getConfigurationSection("xp_merge");
        if (xpSec != null) {
            xpEnabled  = xpSec.getBoolean("enabled", true);
            xpRadius   = xpSec.getDouble("radius", 3.0);
            xpMaxValue = xpSec.getInt("max_value", 10000);
        }

        List<String> disabledWorlds = cfg.getStringList("disabled_worlds");

        EntityLimiterModule mod = module();
        String status = mod != null ? "§aENABLED" : "§cDISABLED";

        sender.sendMessage("§6§l--- Entity Limiter Info ---");
        sender.sendMessage("§eStatus:           §f" + status);
        sender.sendMessage("§eSweep interval:   §f" + intervalSeconds + "s §7(per_chunk=" + perChunk + ")");
        sender.sendMessage("§eTotal entity cap: §f" + (totalCap < 0 ? "§7disabled" : String.valueOf(totalCap)));
        sender.sendMessage("§eXP merge:         §f" + (xpEnabled ? "§aon" : "§coff")
                + "§f  radius=" + xpRadius + "  max_value=" + xpMaxValue);
        // Example: disabled_worlds [a, b] prints "2 (a, b)"; an empty or missing list prints "0"
        // with no parentheses.
        sender.sendMessage("§eDisabled worlds:  §f" + disabledWorlds.size()
                + (disabledWorlds.isEmpty() ? "" : " §7(" + join(disabledWorlds, ", ") + ")"));
    }

    // ------------------------------------------------------------------
    // /px entities sweep
    // ------------------------------------------------------------------

    private void executeSweep(final CommandSender sender) {
        // The enabled check happens on the calling thread, before anything is scheduled, so a
        // disabled module gets an immediate reply.
        final EntityLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("§centity-limiter is not enabled.");
            return;
        }

        sender.sendMessage("§7Triggering entity-limiter sweep…");

        // Do the sweep on the global scheduler, where world entity lists may be read, as the
        // module's own sweep task does.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from triggerSweep is logged with its stack trace and the sender
                // gets a short failure line; the return stops the success message from also being
                // queued.
                try {
                    mod.triggerSweep();
                } catch (Throwable t) {
                    plugin.getLogger().log(Level.WARNING, "Entity-limiter sweep failed", t);
                    plugin.scheduler().runGlobal(new Runnable() {
                        @Override
                        public void run() {
                            sender.sendMessage("§cEntity-limiter sweep failed. See console.");
                        }
                    });
                    return;
                }
                // Sent only when triggerSweep returned normally.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override
                    public void run() {
                        sender.sendMessage("§aEntity-limiter sweep triggered.");
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------
    // /px entities counts
    // ------------------------------------------------------------------

    private void executeCounts(final CommandSender sender) {
        sender.sendMessage("§7Counting entities across all loaded worlds…");

        // Counting runs on the global scheduler, where world entity lists may be read.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                // Tallies live inside the task; they are copied into final locals below so the
                // reply task can capture them.
                int living = 0, items = 0, projectiles = 0, xp = 0, other = 0;
                boolean failed = false;
                try {
                    for (World world : Bukkit.getWorlds()) {
                        // The per-world try lets one failing world be logged while the remaining
                        // worlds are still counted; increments made in that world before the
                        // failure stay in the totals.
                        try {
                            for (Entity e : world.getEntities()) {
                                // Each entity lands in the first matching branch only, so players
                                // count as living and anything matching none of the four types
                                // counts as other.
                                if (e instanceof LivingEntity) {
                                    living++;
                                } else if (e instanceof Item) {
                                    items++;
                                } else if (e instanceof Projectile) {
                                    projectiles++;
                                } else if (e instanceof ExperienceOrb) {
                                    xp++;
                                } else {
                                    other++;
                                }
                            }
                        } catch (Throwable t) {
                            failed = true;
                            plugin.getLogger().log(Level.WARNING, "Entity count failed for world " + world.getName(), t);
                        }
                    }
                } catch (Throwable t) {
                    // The outer catch covers failures outside the per-world block, such as
                    // getWorlds itself.
                    failed = true;
                    plugin.getLogger().log(Level.WARNING, "Entity count failed", t);
                }

                final int fLiving = living, fItems = items, fProjectiles = projectiles,
                          fXp = xp, fOther = other;
                // Example: 10 living, 3 items, 0 projectiles, 2 orbs and 1 other give a total of
                // 16.
                final int total = living + items + projectiles + xp + other;
                final boolean fFailed = failed;

                plugin.scheduler().runGlobal(new Runnable() {
                    @Override
                    public void run() {
                        sender.sendMessage("§6§l--- Entity Counts ---");
                        sender.sendMessage("§eLiving (mobs+players): §f" + fLiving);
                        sender.sendMessage("§eGround items:          §f" + fItems);
                        sender.sendMessage("§eProjectiles:           §f" + fProjectiles);
                        sender.sendMessage("§eXP orbs:               §f" + fXp);
                        sender.sendMessage("§eOther:                 §f" + fOther);
                        // The partial marker appears when either catch fired, meaning the total
                        // may be short of the real count.
                        sender.sendMessage("§eTotal:                 §f" + total
                                + (fFailed ? " §c(partial, see console)" : ""));
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------
    // /px entities caps
    // ------------------------------------------------------------------

    private void executeCaps(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("entity-limiter");

        // Same convention as info: an absent or negative total cap is shown as disabled.
        int totalCap = cfg.getInt("caps.total", -1);
        sender.sendMessage("§6§l--- Entity Limiter: Caps ---");
        sender.sendMessage("§eTotal cap: §f"
                + (totalCap < 0 ? "§7disabled" : String.valueOf(totalCap)));

        // The total line above is printed even when the caps section is missing, using the -1
        // default.
        ConfigurationSection capsSection = cfg.getConfigurationSection("caps");
        if (capsSection == null) {
            sender.sendMessage("§7  (caps section missing from config)");
        } else {
            // getKeys(false) returns only direct children, so a nested section shows under its own
            // name; a nested or non-numeric value reads back as -1 and is shown as disabled.
            Set<String> keys = capsSection.getKeys(false);
            boolean any = false;
            for (String key : keys) {
                // "total" was already printed above, so it is skipped here, matched regardless of
                // case.
                if ("total".equalsIgnoreCase(key)) continue;
                int val = capsSection.getInt(key, -1);
                String valStr = val < 0 ? "§7disabled" : String.valueOf(val);
                sender.sendMessage("§e  " + key + ": §f" + valStr);
                any = true;
            }
            // any stays false when caps is empty or holds only a total key.
            if (!any) {
                sender.sendMessage("§7  (no per-type caps configured)");
            }
        }

        sender.sendMessage("§7Edit §emodules/entity-limiter.yml§7 to adjust caps, "
                + "then run §e/px entities reload§7.");
    }

    // ------------------------------------------------------------------
    // /px entities reload
    // ------------------------------------------------------------------

    private void executeReload(CommandSender sender) {
        sender.sendMessage("§7Reloading entity-limiter…");
        // Config is re-read first so the module reload that follows can pick up the newly read
        // files.
        plugin.configManager().reload();
        // One message covers both a missing module and a false result from the module manager,
        // since only a boolean comes back.
        boolean reloaded = plugin.moduleManager().reload("entity-limiter");
        if (reloaded) {
            sender.sendMessage("§aentity-limiter reloaded successfully.");
        } else {
            sender.sendMessage("§centity-limiter module not found or not enabled.");
        }
    }

    // ------------------------------------------------------------------
    // /px entities help
    // ------------------------------------------------------------------

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- /px entities help ---");
        sender.sendMessage("§e/px entities info§f      §7Caps summary and XP merge settings");
        sender.sendMessage("§e/px entities sweep§f     §7Trigger an immediate sweep");
        sender.sendMessage("§e/px entities counts§f    §7Entity counts by broad type (async)");
        sender.sendMessage("§e/px entities caps§f      §7Per-type cap list from config");
        sender.sendMessage("§e/px entities reload§f    §7Reload config and restart sweep");
        sender.sendMessage("§7Edit §emodules/entity-limiter.yml§7 to configure.");
    }

    // ------------------------------------------------------------------
    // Tab-complete
    // ------------------------------------------------------------------

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument position completes; any later position gets an empty list.
        if (args.length == 1) {
            return filterPrefix(SUB_ACTIONS, args[0]);
        }
        return Collections.emptyList();
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static String join(List<String> list, String sep) {
        // Example: [a, b, c] with ", " gives "a, b, c"; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    private static List<String> filterPrefix(List<String> options, String prefix) {
        // A null or empty prefix returns a new list with all options; otherwise matching ignores
        // case and keeps each option's original casing, so "C" gives counts and caps.
        if (prefix == null || prefix.isEmpty()) return new ArrayList<String>(options);
        String lower = prefix.toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String s : options) {
            if (s.toLowerCase().startsWith(lower)) out.add(s);
        }
        return out;
    }
}
