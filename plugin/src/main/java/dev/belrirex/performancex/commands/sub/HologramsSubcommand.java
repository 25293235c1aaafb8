/*
 * Implements /px holograms. execute routes "purge" to executePurge, shows help for empty arguments
 * or "help", and rejects everything else. executePurge looks up three modules through getModule;
 * each one found gets its labels refreshed and adds a line to the summary. getModule returns a
 * module only when it is registered under the id, has the expected class and is enabled.
 * tabComplete offers the two sub-actions by prefix.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.mobstacker.MobStackerModule;
import dev.belrirex.performancex.modules.perfdisplay.PerformanceDisplayModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * {@code /px holograms} — purge and rebuild all PerformanceX-owned floating
 * labels and stack names across the modules that create them.
 *
 * <h3>What it does</h3>
 * <ul>
 *   <li><b>item-despawn</b> — purges and refreshes the item labels.</li>
 *   <li><b>perf-display</b> — refreshes the display holograms.</li>
 *   <li><b>mob-stacker</b> — refreshes the stack names.</li>
 * </ul>
 */
public final class HologramsSubcommand implements Subcommand {

  /**
   * Used only by tabComplete; execute matches the action words itself.
   */
  private static final List<String> SUB_ACTIONS = Arrays.asList("purge", "help");

  private final PerformanceXPlugin plugin;

  public HologramsSubcommand(PerformanceXPlugin plugin) {
    this.plugin = plugin;
  }

  @Override public String name() { return "holograms"; }
  @Override public String permission() { return "performancex.command.holograms"; }
  @Override public String usage() { return "holograms <purge|help>"; }

  @Override
  public void execute(CommandSender sender, String[] args) {
    // The length check comes first so args[0] is never read on an empty array. Both "help" and
    // "purge" match case-insensitively.
    if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
      sendHelp(sender);
      return;
    }
    if ("purge".equalsIgnoreCase(args[0])) {
      executePurge(sender);
      return;
    }
    sender.sendMessage("§cUnknown sub-action. Use §e/px holograms help§c.");
  }

  private void executePurge(CommandSender sender) {
    sender.sendMessage("§7Purging all PerformanceX entity labels…");

    boolean anyActive = false;
    List<String> results = new ArrayList<>();

    // item-despawn
    ItemDespawnModule idm = getModule("item-despawn", ItemDespawnModule.class);
    if (idm != null) {
      // The count is read before the purge call, so the message reports how many labels were
      // tracked at the time of purging.
      int count = idm.trackedCount();
      idm.purgeAndRefreshLabels();
      results.add("§f" + count + "§a item label(s) cleared and rebuilding");
      anyActive = true;
    }

    // perf-display
    PerformanceDisplayModule pdm = getModule("perf-display",
        PerformanceDisplayModule.class);
    if (pdm != null) {
      // As with item-despawn, the count is taken before the refresh.
      int count = pdm.hologramCount();
      pdm.refreshDisplayEntities();
      results.add("§f" + count + "§a perf-display hologram(s) refreshed");
      anyActive = true;
    }

    // mob-stacker — just refreshes all names
    MobStackerModule msm = getModule("mob-stacker", MobStackerModule.class);
    if (msm != null) {
      // No count is available from this module, so its result line has no number.
      msm.refreshStackNames();
      results.add("§amob-stacker names refreshed");
      anyActive = true;
    }

    // Stays false only when all three lookups return null: each module is absent, of the wrong
    // type, or disabled.
    if (!anyActive) {
      sender.sendMessage("§eNo label-producing modules are currently enabled — nothing to purge.");
      return;
    }

    sender.sendMessage("§aPurge complete:");
    for (String line : results) sender.sendMessage("  §8● §r" + line);
    sender.sendMessage("§7Active labels will reappear within a tick or two.");
  }

  private void sendHelp(CommandSender sender) {
    sender.sendMessage("§6§l--- /px holograms help ---");
    sender.sendMessage("§e/px holograms purge§f  §7Remove all PX entity labels and rebuild them");
    sender.sendMessage("§7Covers: item-despawn floating labels, perf-display holograms, mob-stacker names.");
    sender.sendMessage("§7Use this to clear ghosts, frozen timers, or duplicate entities.");
  }

  @Override
  public List<String> tabComplete(CommandSender sender, String[] args) {
    if (args.length == 1) {
      // The prefix is lowercased, so "PU" completes to "purge". Argument counts other than 1 get
      // an empty list.
      String prefix = args[0].toLowerCase();
      List<String> out = new ArrayList<>();
      for (String s : SUB_ACTIONS) if (s.startsWith(prefix)) out.add(s);
      return out;
    }
    return Collections.emptyList();
  }

  /**
   * Returns null for an unknown id, a wrong type or a disabled module. isInstance is false for
   * null, so the Module cast runs only on a real instance of the requested class.
   */
  private <T> T getModule(String id, Class<T> type) {
    Object m = plugin.moduleManager().all().get(id);
    if (type.isInstance(m) && ((dev.belrirex.performancex.core.module.Module) m).isEnabled()) {
      return type.cast(m);
    }
    return null;
  }
}
