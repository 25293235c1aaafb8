/*
 * Sets a per-type despawn duration from a command. It checks the three arguments, maps kind "item"
 * or "mob" to a module id, and writes overrides.<type>.duration_seconds into that module's config.
 * It then saves the file and reloads the module. Placeholder maps for messages come from ph, and
 * tab completion offers the two kinds and a list of duration suggestions.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.messages.MessageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class TimerSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public TimerSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name() { return "timer"; }
    @Override public String permission() { return "performancex.command.timer"; }
    @Override public String usage() { return "timer <item|mob> <type> <seconds>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessageManager mm = plugin.messageManager();
        // Fewer than three arguments sends the usage text; arguments past the third are ignored.
        if (args.length < 3) {
            mm.send(sender, "error.usage", ph("usage", usage()));
            return;
        }
        String kind = args[0].toLowerCase();
        String type = args[1].toLowerCase();
        long seconds;
        try {
            // parseLong rejects decimals, suffixes such as "5m" and values outside the long range,
            // all of which end in the invalid-number message.
            seconds = Long.parseLong(args[2]);
        } catch (NumberFormatException ex) {
            mm.send(sender, "error.invalid-number", ph("field", "Seconds"));
            return;
        }
        // Zero is rejected along with negatives, so "0" never reaches the config.
        if (seconds <= 0) {
            mm.send(sender, "error.number-positive", ph("field", "Seconds"));
            return;
        }
        String moduleId;
        if ("item".equals(kind)) {
            moduleId = "item-despawn";
        } else if ("mob".equals(kind)) {
            moduleId = "mob-despawn";
        } else {
            mm.send(sender, "timer.invalid-kind", Collections.emptyMap());
            return;
        }
        // The type is only lower-cased, not checked against real item or mob types, so any word
        // becomes its own override section.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(moduleId);
        ConfigurationSection overrides = cfg.getConfigurationSection("overrides");
        // Missing sections are created at each level, so the write also works on a config without
        // any overrides yet.
        if (overrides == null) overrides = cfg.createSection("overrides");
        ConfigurationSection sub = overrides.getConfigurationSection(type);
        if (sub == null) sub = overrides.createSection(type);
        sub.set("duration_seconds", seconds);
        // Saving comes before the reload, so the new value is on disk when the module reloads.
        plugin.configManager().saveModuleConfig(moduleId);
        plugin.moduleManager().reload(moduleId);
        mm.send(sender, "timer.set", ph("kind", kind, "type", type, "seconds", seconds));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) return Arrays.asList("item", "mob");
        if (args.length == 3) {
            // Read from the main plugin config; a missing or empty list falls back to the built-in
            // values. The second argument, the type, gets no suggestions.
            List<String> suggestions = plugin.getConfig().getStringList("timer.duration_suggestions");
            if (suggestions == null || suggestions.isEmpty()) {
                suggestions = Arrays.asList("60", "300", "600", "1800", "3600");
            }
            return suggestions;
        }
        return Collections.emptyList();
    }

    /**
     * Pairs alternating keys and values in order. For example, ph("kind", "item", "seconds", 60)
     * gives {kind=item, seconds=60}. A trailing unpaired element is dropped because the loop needs
     * i + 1 < length.
     */
    private static Map<String, Object> ph(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }
}
