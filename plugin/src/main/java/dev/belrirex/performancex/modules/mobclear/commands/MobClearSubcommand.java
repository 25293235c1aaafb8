/*
 * Handles the clear-mobs subcommand, which either previews or removes mobs. `execute` parses the
 * arguments into an optional world, an optional cylinder centre from `here`, an optional family
 * and a clear-all flag. With neither `all`/`confirm` nor a family it only counts mobs through
 * `module.previewClear` and prints per-family rows with click-to-run commands built by
 * `buildClearCmd`. Otherwise `runClear` asks the module to remove mobs and reports the summary.
 * The preview's buttons re-enter `execute` with the same scope plus an explicit family or `all`,
 * so a click goes straight to removal.
 */
package dev.belrirex.performancex.modules.mobclear.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.TextUtil;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.mobclear.MobClearModule;
import dev.belrirex.performancex.modules.mobclear.MobFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /px clearmobs [all|<family>] [here [radius]] [world]}.
 *
 * <p>Default (no args): preview-first mode. Shows a per-family breakdown with
 * clickable [Clear] buttons; total line has a one-click Clear All button.
 * Only executes destructively when explicitly called with {@code all} or a
 * specific {@code <family>}.</p>
 */
public final class MobClearSubcommand implements Subcommand {

    private final MobClearModule module;

    public MobClearSubcommand(MobClearModule module) {
        this.module = module;
    }

    @Override public String name()       { return "clearmobs"; }
    @Override public String permission() { return "performancex.command.clear"; }
    @Override public String usage()      { return "clearmobs [all|<family>] [here [radius]]"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessageManager mm = module.plugin().messageManager();

        Location centre   = null;
        World    world    = null;
        MobFamily family  = null;
        boolean   clearAll = false;

        // Tokens are read left to right and later ones overwrite earlier ones. For example,
        // `hostile all` sets both flags, and `runClear` then uses the family, so only that family
        // is cleared.
        for (int i = 0; i < args.length; i++) {
            // Lowercasing lets `here`, `all` and family names match in any case. The world lookup
            // below still uses the raw token.
            String token = args[i].toLowerCase();
            if ("here".equals(token)) {
                // A console sender has no position, so `here` aborts the whole command instead of
                // being ignored.
                if (!(sender instanceof Player pl)) { mm.send(sender, "error.here-player-only", empty()); return; }
                int radius = module.defaultHereRadius();
                if (i + 1 < args.length) {
                    // Only a numeric next token is taken as the radius and skipped. Values below 1
                    // become 1, so `here 0` gives radius 1. A non-numeric token stays in place and
                    // is parsed on the next pass.
                    try { radius = Math.max(1, Integer.parseInt(args[i + 1])); i++; }
                    catch (NumberFormatException ignored) {}
                }
                world  = pl.getWorld();
                // The returned location's Y is later read back as the radius by `showPreview` and
                // `buildClearCmd`, so it carries the radius as well as the position.
                centre = MobClearModule.cylinderCentre(pl.getLocation(), radius);
            } else if ("all".equals(token) || "confirm".equals(token)) {
                // `confirm` is an alias for `all`.
                clearAll = true;
            } else {
                // Family names are tried before world names, so a world named like a family can't
                // be chosen by name here.
                MobFamily parsed = parseFamilyOrNull(token);
                if (parsed != null) {
                    family = parsed;
                } else {
                    // Any token that is neither a family nor a loaded world stops the command with
                    // an error, and nothing is counted or cleared.
                    World w = Bukkit.getWorld(args[i]);
                    if (w != null) {
                        world = w;
                    } else {
                        mm.send(sender, "clear.clearmobs-unknown-arg", ph("arg", args[i]));
                        return;
                    }
                }
            }
        }

        // Nothing is removed unless `all`/`confirm` or a family was given; `here` or a world alone
        // only preview.
        boolean isPreview = !clearAll && family == null;

        if (isPreview) {
            showPreview(sender, mm, world, centre);
        } else {
            runClear(sender, mm, world, centre, family);
        }
    }

    // =========================================================================
    // Preview
    // =========================================================================

    private void showPreview(CommandSender sender, MessageManager mm,
                              World worldFilter, Location centre) {
        // The returned map may lack families that have no mobs; the loop below treats a missing
        // family as 0.
        Map<MobFamily, Integer> counts = module.previewClear(worldFilter, centre);
        int total = 0;
        for (int v : counts.values()) total += v;

        // An empty scope prints a single message and no rows or buttons.
        if (total == 0) {
            mm.send(sender, "clear.mob-preview-empty", empty());
            return;
        }

        // The radius text takes precedence over a world filter when naming the scope.
        String scope = centre != null ? "radius " + (int) centre.getY() + " blocks" :
                       (worldFilter != null ? worldFilter.getName() : "all worlds");
        mm.send(sender, "clear.mob-preview-header", ph("scope", scope));

        boolean isPlayer = sender instanceof Player;

        // Per-family rows
        for (MobFamily fam : MobFamily.values()) {
            // Rows follow the enum's declaration order, not the map's order, and families with
            // zero mobs are left out.
            int count = counts.containsKey(fam) ? counts.get(fam) : 0;
            if (count == 0) continue;
            // A name such as `ABC` becomes `Abc` for display.
            String famName = capitalise(fam.name().toLowerCase());
            // Each row's command keeps the preview's radius or world, so clicking clears only that
            // family in the same scope.
            String cmd     = buildClearCmd(fam, worldFilter, centre);
            sendFamilyLine(sender, isPlayer, famName, count, cmd);
        }

        // Total + Clear All
        sendTotalLine(sender, isPlayer, total, buildClearCmd(null, worldFilter, centre));
        mm.send(sender, "clear.mob-preview-hint", empty());
    }

    private static void sendFamilyLine(CommandSender sender, boolean isPlayer,
                                       String familyName, int count, String clickCmd) {
        // The family name is padded to 10 characters so the `·` separators line up for names up to
        // that length.
        String lineText = TextUtil.toLegacy(" <dark_gray>│ <gray>" + pad(familyName, 10) +
                " <dark_gray>· <white>" + count + " <gray>mobs");

        if (isPlayer) {
            try {
                // Players get a chat component with a clickable `[Clear]` that runs the command as
                // if typed.
                TextComponent line = new TextComponent(TextComponent.fromLegacyText(lineText));
                TextComponent button = new TextComponent(" §b§l[Clear]");
                button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clickCmd));
                line.addExtra(button);
                sender.spigot().sendMessage(line);
            } catch (Throwable t) {
                // If building or sending the component throws, the player still gets the row as
                // plain text, without a button.
                sender.sendMessage(lineText);
            }
        } else {
            // The console can't click, so the command text is printed instead. Stripping and
            // re-adding the prefix yields the same text as `clickCmd`.
            sender.sendMessage(lineText + "  /px clearmobs " + clickCmd.substring("/px clearmobs ".length()));
        }
    }

    private static void sendTotalLine(CommandSender sender, boolean isPlayer,
                                      int total, String clickCmd) {
        // Strikethrough separator + total line + Clear All button
        String lineText = TextUtil.toLegacy(" <dark_gray>│ <dark_gray><strikethrough>"
                + "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"
                + "</strikethrough>\n <dark_gray>│ <gray>" + pad("Total", 10) +
                " <dark_gray>· <white><bold>" + total + "</bold> <gray>mobs");

        // The clickable variant drops the separator and bold from `lineText`; `lineText` is only
        // used as the fallback when sending the component fails.
        if (isPlayer) {
            try {
                // Only the total line is sent as a component, with a `[Clear All]` button that
                // runs the `all` command for the same scope.
                String totalLine = TextUtil.toLegacy(" <dark_gray>│ <gray>" + pad("Total", 10) +
                        " <dark_gray>· <white>" + total + " <gray>mobs");
                TextComponent line = new TextComponent(TextComponent.fromLegacyText(totalLine));
                TextComponent button = new TextComponent(" §a§l[Clear All]");
                button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clickCmd));
                line.addExtra(button);
                sender.spigot().sendMessage(line);
            } catch (Throwable t) {
                sender.sendMessage(lineText);
            }
        } else {
            // Console output ends with fixed hint text rather than the scoped command.
            sender.sendMessage(TextUtil.toLegacy(" <dark_gray>│ <gray>" + pad("Total", 10) +
                    " <dark_gray>· <white>" + total + " <gray>mobs  <dark_gray>(run /px clearmobs all to clear)"));
        }
    }

    // =========================================================================
    // Clear execution
    // =========================================================================

    private void runClear(CommandSender sender, MessageManager mm,
                           World worldFilter, Location centre, MobFamily family) {
        MobClearModule.ClearSummary summary;
        // A single family is passed as a one-element set; in the else branch a null set is passed
        // for every family.
        if (family != null) {
            Set<MobFamily> filter = new HashSet<>();
            filter.add(family);
            summary = module.clearFiltered(worldFilter, centre, filter, null, true);
        } else {
            summary = module.clearFiltered(worldFilter, centre, null, null, true);
        }

        // A result of zero removals gets the generic no-match message with kind `mobs`, whether or
        // not any mobs were scanned.
        if (summary.removed == 0) {
            mm.send(sender, "clear.no-match", ph("kind", "mobs"));
        } else {
            mm.send(sender, "clear.mobs-result", ph(
                    "removed", summary.removed,
                    "scanned", summary.scanned,
                    "skipped", summary.skippedRules));
        }

        // The skip reasons listed are capped at 10 lines. The header count comes from
        // `skippedRules`, which may differ from the list size.
        if (!summary.protectedDescriptions.isEmpty()) {
            int shown = Math.min(summary.protectedDescriptions.size(), 10);
            sender.sendMessage(TextUtil.toLegacy("<dark_gray>Protected (" + summary.skippedRules + "):"));
            for (int j = 0; j < shown; j++) {
                sender.sendMessage(TextUtil.toLegacy(" <dark_gray>│ <gray>" + summary.protectedDescriptions.get(j)));
            }
            // The overflow line counts the unlisted entries; 14 descriptions give 10 lines plus
            // `... and 4 more`.
            if (summary.protectedDescriptions.size() > 10) {
                sender.sendMessage(TextUtil.toLegacy(" <dark_gray>│ <gray>... and " +
                        (summary.protectedDescriptions.size() - 10) + " more"));
            }
        }
    }

    // =========================================================================
    // Tab-complete
    // =========================================================================

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // The first argument offers `here`, `all`, every family and the module's world names,
        // filtered by a case-insensitive prefix.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> opts = new ArrayList<>();
            opts.add("here");
            opts.add("all");
            for (MobFamily f : MobFamily.values()) opts.add(f.name().toLowerCase());
            opts.addAll(module.worldNamesForCompletion(null));
            List<String> out = new ArrayList<>();
            for (String s : opts) if (s.toLowerCase().startsWith(prefix)) out.add(s);
            return out;
        }
        // The second argument is a radius only after `here`; other first arguments get no
        // suggestions from here on.
        if (args.length == 2 && "here".equalsIgnoreCase(args[0])) {
            return module.radiusSuggestions();
        }
        // The third argument after `here radius` offers `all` and families, but not world names.
        if (args.length == 3 && "here".equalsIgnoreCase(args[0])) {
            String prefix = args[2].toLowerCase();
            List<String> opts = new ArrayList<>(Arrays.asList("all"));
            for (MobFamily f : MobFamily.values()) opts.add(f.name().toLowerCase());
            List<String> out = new ArrayList<>();
            for (String s : opts) if (s.startsWith(prefix)) out.add(s);
            return out;
        }
        return Collections.emptyList();
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private static String buildClearCmd(MobFamily family, World worldFilter, Location centre) {
        // Builds the exact text the click buttons run. For example, family null with world `w`
        // gives `/px clearmobs all w`, and a family with radius 32 gives `/px clearmobs <family>
        // here 32`.
        StringBuilder sb = new StringBuilder("/px clearmobs ");
        if (family != null) sb.append(family.name().toLowerCase()).append(' ');
        else                sb.append("all ");
        // A radius scope wins over a world filter, and the world is not written because `here`
        // takes the clicking player's world.
        if (centre != null) sb.append("here ").append((int) centre.getY());
        else if (worldFilter != null) sb.append(worldFilter.getName());
        // Trimming removes the trailing space when there is neither radius nor world, giving `/px
        // clearmobs all`.
        return sb.toString().trim();
    }

    /**
     * Returns null for unknown names, which lets `execute` fall through to the world lookup.
     */
    private static MobFamily parseFamilyOrNull(String s) {
        if (s == null) return null;
        try { return MobFamily.valueOf(s.toUpperCase()); } catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Right-pads with spaces to `width`; `Total` becomes `Total` plus five spaces, and longer
     * strings come back unchanged.
     */
    private static String pad(String s, int width) {
        if (s.length() >= width) return s;
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) sb.append(' ');
        return sb.toString();
    }

    /**
     * Only the first character is uppercased; callers pass already-lowercased text.
     */
    private static String capitalise(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static Map<String, Object> empty() { return Collections.emptyMap(); }

    /**
     * Takes alternating key/value arguments in insertion order. A trailing key with no value is
     * dropped, and keys are turned into strings with `String.valueOf`.
     */
    private static Map<String, Object> ph(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }
}
