/*
 * Handles the "farm" subcommand. execute picks a branch from the first argument. Each display
 * branch reads the "farm-limiter" module configuration from the plugin's config manager on every
 * call and prints it as colored chat lines, so the output shows the config as it is at that
 * moment. tabComplete filters the fixed SUB_ARGS list by prefix, and the reload branch hands off
 * to the module manager. The only instance state is the plugin reference passed to the
 * constructor.
 */
package dev.belrirex.performancex.modules.farmlimiter.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.farmlimiter.FarmLimiterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public final class FarmSubcommand implements Subcommand {

  /**
   * Candidates for tab completion. "help" is among them, although execute handles it before the
   * branch on sub.
   */
  private static final List<String> SUB_ARGS =
      Arrays.asList("info", "spawners", "crops", "breeding", "reload", "help");

  /**
   * Source of both the config manager and the module manager used by every branch.
   */
  private final PerformanceXPlugin plugin;

  public FarmSubcommand(PerformanceXPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public String name() {
    return "farm";
  }

  @Override
  public String permission() {
    return "performancex.command.farm";
  }

  @Override
  public String usage() {
    return "farm <info|spawners|crops|breeding|reload|help>";
  }

  @Override
  public void execute(CommandSender sender, String[] args) {
    // Shows help for no arguments or for "help" in any letter case. The length test comes first,
    // so args[0] is only read when it exists.
    if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
      sendHelp(sender);
      return;
    }

    // Lowercasing makes the subcommand case-insensitive, so "Spawners" becomes "spawners". No
    // branch reads anything past args[0].
    String sub = args[0].toLowerCase();
    if ("info".equals(sub)) {
      executeInfo(sender);
    } else if ("spawners".equals(sub)) {
      executeSpawners(sender);
    } else if ("crops".equals(sub)) {
      executeCrops(sender);
    } else if ("breeding".equals(sub)) {
      executeBreeding(sender);
    } else if ("reload".equals(sub)) {
      executeReload(sender);
    } else {
      sender.sendMessage("§cUnknown subcommand. Use /px farm help.");
    }
  }

  @Override
  public List<String> tabComplete(CommandSender sender, String[] args) {
    // Only the first argument is completed, and deeper positions get an empty list. Only the typed
    // prefix is lowercased, so "Sp" becomes "sp" and yields ["spawners"], and an empty first
    // argument matches all six entries.
    if (args.length == 1) {
      String prefix = args[0].toLowerCase();
      List<String> out = new ArrayList<String>();
      for (String s : SUB_ARGS) {
        if (s.startsWith(prefix)) {
          out.add(s);
        }
      }
      return out;
    }
    return Collections.emptyList();
  }

  /**
   * Summarises all five throttles. Each feature's detail is appended only when that feature is
   * enabled, so a disabled feature's line shows only its state. The second argument of each getter
   * is the fallback used when the key is absent.
   */
  private void executeInfo(CommandSender sender) {
    FileConfiguration cfg = plugin.configManager().getModuleConfig("farm-limiter");

    // Spawners fall back to enabled, while every other feature falls back to disabled. The same
    // fallbacks are repeated in the other branches and must match there, or the views would
    // disagree for a missing key.
    boolean spawnerEnabled = cfg.getBoolean("spawners.enabled", true);
    long spawnerInterval = cfg.getLong("spawners.min_interval_seconds", 30L);
    int spawnerMaxMobs = cfg.getInt("spawners.max_mobs_near_spawner", 12);

    boolean cropEnabled = cfg.getBoolean("crop_growth.enabled", false);
    double cropChance = cfg.getDouble("crop_growth.growth_chance", 0.7);

    boolean breedingEnabled = cfg.getBoolean("breeding.enabled", false);
    long breedingCooldown = cfg.getLong("breeding.cooldown_seconds", 600L);

    boolean eggEnabled = cfg.getBoolean("egg_laying.enabled", false);
    double eggChance = cfg.getDouble("egg_laying.chance", 0.5);

    boolean floodEnabled = cfg.getBoolean("item_flood_protection.enabled", false);
    int floodMax = cfg.getInt("item_flood_protection.max_items_per_chunk_per_second", 50);

    sender.sendMessage("§6§l--- Farm Limiter Info ---");
    sender.sendMessage("§7Spawners: " + stateColor(spawnerEnabled)
        + (spawnerEnabled ? " §7| Min interval: §e" + spawnerInterval + "s §7| Max mobs near: §e" + spawnerMaxMobs : ""));
    sender.sendMessage("§7Crop growth: " + stateColor(cropEnabled)
        + (cropEnabled ? " §7| Growth chance: §e" + String.format("%.0f", cropChance * 100) + "%" : ""));
    sender.sendMessage("§7Breeding: " + stateColor(breedingEnabled)
        + (breedingEnabled ? " §7| Cooldown: §e" + breedingCooldown + "s" : ""));
    sender.sendMessage("§7Egg laying: " + stateColor(eggEnabled)
        + (eggEnabled ? " §7| Chance: §e" + String.format("%.0f", eggChance * 100) + "%" : ""));
    sender.sendMessage("§7Item flood protection: " + stateColor(floodEnabled)
        + (floodEnabled ? " §7| Max items/chunk/s: §e" + floodMax : ""));
  }

  private void executeSpawners(CommandSender sender) {
    FileConfiguration cfg = plugin.configManager().getModuleConfig("farm-limiter");

    boolean enabled = cfg.getBoolean("spawners.enabled", true);
    long interval = cfg.getLong("spawners.min_interval_seconds", 30L);
    int maxMobs = cfg.getInt("spawners.max_mobs_near_spawner", 12);
    // check_radius is read only in this view, not in the info summary.
    int checkRadius = cfg.getInt("spawners.check_radius", 8);

    sender.sendMessage("§6§l--- Spawner Settings ---");
    sender.sendMessage("§7Enabled: " + stateColor(enabled));
    sender.sendMessage("§7Minimum spawn interval: §e" + interval + "s");
    sender.sendMessage("§7Max mobs near spawner: §e" + maxMobs);
    sender.sendMessage("§7Check radius: §e" + checkRadius + " blocks");
  }

  /**
   * Also prints the egg-laying settings. Unlike info, the chance values are printed even when the
   * feature is disabled.
   */
  private void executeCrops(CommandSender sender) {
    FileConfiguration cfg = plugin.configManager().getModuleConfig("farm-limiter");

    boolean cropEnabled = cfg.getBoolean("crop_growth.enabled", false);
    double cropChance = cfg.getDouble("crop_growth.growth_chance", 0.7);

    boolean eggEnabled = cfg.getBoolean("egg_laying.enabled", false);
    double eggChance = cfg.getDouble("egg_laying.chance", 0.5);

    sender.sendMessage("§6§l--- Crop Growth Settings ---");
    sender.sendMessage("§7Crop growth throttle: " + stateColor(cropEnabled));
    sender.sendMessage("§7Default growth chance: §e" + String.format("%.0f", cropChance * 100) + "%");

    sender.sendMessage("§6§l--- Egg Laying Settings ---");
    sender.sendMessage("§7Egg laying throttle: " + stateColor(eggEnabled));
    sender.sendMessage("§7Egg lay chance: §e" + String.format("%.0f", eggChance * 100) + "%");
  }

  private void executeBreeding(CommandSender sender) {
    FileConfiguration cfg = plugin.configManager().getModuleConfig("farm-limiter");

    boolean breedingEnabled = cfg.getBoolean("breeding.enabled", false);
    long breedingCooldown = cfg.getLong("breeding.cooldown_seconds", 600L);

    boolean eggEnabled = cfg.getBoolean("egg_laying.enabled", false);
    double eggChance = cfg.getDouble("egg_laying.chance", 0.5);

    sender.sendMessage("§6§l--- Breeding Settings ---");
    sender.sendMessage("§7Breeding throttle: " + stateColor(breedingEnabled));
    // Minutes use integer division, so 600 s shows as 10 min but 90 s shows as 1 min, with the
    // remainder dropped.
    sender.sendMessage("§7Breeding cooldown: §e" + breedingCooldown + "s §7(" + (breedingCooldown / 60L) + " min)");

    sender.sendMessage("§6§l--- Egg Laying Settings ---");
    sender.sendMessage("§7Egg laying throttle: " + stateColor(eggEnabled));
    sender.sendMessage("§7Egg lay chance: §e" + String.format("%.0f", eggChance * 100) + "%");
  }

  private void executeReload(CommandSender sender) {
    // A false result covers both a failed reload and a disabled module, and the message does not
    // tell them apart.
    boolean ok = plugin.moduleManager().reload("farm-limiter");
    if (ok) {
      sender.sendMessage("§a[FarmLimiter] Module reloaded successfully.");
    } else {
      sender.sendMessage("§c[FarmLimiter] Reload failed or module is disabled.");
    }
  }

  /**
   * Lists the same subcommands as SUB_ARGS, so both must be updated together when one is added.
   */
  private void sendHelp(CommandSender sender) {
    sender.sendMessage("§6§l--- Farm Limiter Commands ---");
    sender.sendMessage("§e/px farm info §7— Overview of all farm limiter settings");
    sender.sendMessage("§e/px farm spawners §7— Detailed spawner throttle settings");
    sender.sendMessage("§e/px farm crops §7— Crop growth and egg laying settings");
    sender.sendMessage("§e/px farm breeding §7— Breeding and egg laying settings");
    sender.sendMessage("§e/px farm reload §7— Reload the module");
  }

  private FarmLimiterModule module() {
    Object o = plugin.moduleManager().all().get("farm-limiter");
    if (o instanceof FarmLimiterModule && ((FarmLimiterModule) o).isEnabled()) {
      return (FarmLimiterModule) o;
    }
    return null;
  }

  /**
   * Shared label: "Enabled" in green (§a) or "Disabled" in red (§c).
   */
  private static String stateColor(boolean enabled) {
    return enabled ? "§aEnabled" : "§cDisabled";
  }
}
