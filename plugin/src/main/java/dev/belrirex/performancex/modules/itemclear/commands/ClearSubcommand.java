package dev.belrirex.performancex.modules.itemclear.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.itemclear.ItemClearModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /px clear all | here [radius] | <world> | <material…>}: a manual item clear through
 * {@link ItemClearModule#run} or, for material names, {@link ItemClearModule#runFiltered}.
 */
public final class ClearSubcommand implements Subcommand {

    private final ItemClearModule module;

    public ClearSubcommand(ItemClearModule module) {
        this.module = module;
    }

    @Override public String name()       { return "clear"; }
    @Override public String permission() { return "performancex.command.clear"; }
    @Override public String usage()      { return "clear <all|here [radius]|<world>|<material...>>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessageManager mm = module.plugin().messageManager();
        if (args.length == 0) {
            Msg.err(sender, "Usage: §e/px " + usage());
            return;
        }
        Player invoker = sender instanceof Player ? (Player) sender : null;
        String first = args[0].toLowerCase();
        ItemClearModule.ClearSummary summary;

        if ("all".equals(first)) {
            summary = module.run(ItemClearModule.scopeAll(), invoker);
        } else if ("here".equals(first)) {
            if (invoker == null) { mm.send(sender, "error.here-player-only", Collections.emptyMap()); return; }
            int radius = module.defaultHereRadius();
            if (args.length > 1) {
                try { radius = Math.max(1, Integer.parseInt(args[1])); }
                catch (NumberFormatException e) { Msg.err(sender, "Usage: §e/px clear here [radius]"); return; }
            }
            summary = module.run(ItemClearModule.scopeAround(invoker.getLocation(), radius), invoker);
        } else {
            World world = args.length == 1 ? Bukkit.getWorld(args[0]) : null;
            if (world != null) {
                summary = module.run(ItemClearModule.scopeWorld(world), invoker);
            } else {
                // Every other token is a material name, matched in lower case.
                Set<String> materials = new HashSet<>();
                for (String a : args) materials.add(a.toLowerCase());
                summary = module.runFiltered(ItemClearModule.scopeAll(), invoker, materials);
            }
        }

        if (summary.removed == 0) {
            mm.send(sender, "clear.no-match", ph("kind", "items"));
        } else {
            mm.send(sender, "item-clear.done", ph("removed", summary.removed, "scanned", summary.scanned));
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String s : new String[] {"all", "here"}) if (s.startsWith(prefix)) out.add(s);
            out.addAll(module.worldNamesForCompletion(prefix));
            return out;
        }
        if (args.length == 2 && "here".equalsIgnoreCase(args[0])) {
            return module.radiusSuggestions();
        }
        return Collections.emptyList();
    }

    private static Map<String, Object> ph(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }
}
