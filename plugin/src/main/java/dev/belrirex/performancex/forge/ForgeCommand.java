/*
 * Builds the /px command tree and answers each subcommand by reading or changing the module
 * manager. register only adds a listener, and the tree is built each time RegisterCommandsEvent
 * fires, so register must be called before commands are registered. Bare /px and /px version print
 * the enabled count, modules lists each module with its state, and debug adds heap use. enable and
 * disable toggle one module by id, and tab completion offers only modules in the opposite state.
 */
package dev.belrirex.performancex.forge;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers /px commands on Forge/NeoForge.
 * Uses NeoForge's Brigadier integration.
 */
public final class ForgeCommand {

    private final ForgeModuleManager moduleManager;

    public ForgeCommand(ForgeModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    public void register() {
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(buildRoot());
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildRoot() {
        // The requires check sits on the root, so each child below it needs permission level 2 as
        // well.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("px")
                    .requires(src -> src.hasPermission(2));
        root = root.executes(ctx -> runVersion(ctx));
        root = root.then(Commands.literal("version").executes(ctx -> runVersion(ctx)));
        root = root.then(Commands.literal("modules").executes(ctx -> runModules(ctx)));
        root = root.then(Commands.literal("debug").executes(ctx -> runDebug(ctx)));
        root = root.then(Commands.literal("reload").executes(ctx -> runReload(ctx)));
        root = root.then(
                Commands.literal("enable")
                        .then(Commands.argument("module", StringArgumentType.word())
                                .suggests(modulesSuggester(false))
                                .executes(ctx -> runEnable(ctx))));
        root = root.then(
                Commands.literal("disable")
                        .then(Commands.argument("module", StringArgumentType.word())
                                .suggests(modulesSuggester(true))
                                .executes(ctx -> runDisable(ctx))));
        return root;
    }

    private int runVersion(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§9PerformanceX §8(NeoForge 1.21.1+) §7| §6Modules: §e"
                        + moduleManager.countEnabled() + "§7/§e" + moduleManager.all().size() + " §7enabled"
        ), false);
        return 1;
    }

    private int runModules(CommandContext<CommandSourceStack> ctx) {
        var src = ctx.getSource();
        src.sendSuccess(() -> Component.literal("§9§lPerformanceX §8— modules:"), false);
        for (var e : moduleManager.all().entrySet()) {
            boolean on = e.getValue().isEnabled();
            // Entries come in the manager's map order, which is the order of registration.
            String line = (on ? "  §a✔ " : "  §c✘ ") + "§7" + e.getKey();
            // line is built before the lambda so each supplier captures the effectively final text
            // for its own entry.
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private int runDebug(CommandContext<CommandSourceStack> ctx) {
        var src = ctx.getSource();
        src.sendSuccess(() -> Component.literal(
                "§9§lPerformanceX §8— Debug (NeoForge) §7| modules: §e"
                        + moduleManager.countEnabled() + "§7/§e" + moduleManager.all().size()
        ), false);
        Runtime rt = Runtime.getRuntime();
        // Heap in use is total minus free, in MiB; for example 805306368 bytes total minus
        // 268435456 free gives 536870912 bytes, shown as 512.
        long used  = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
        long max   = rt.maxMemory() / 1048576L;
        src.sendSuccess(() -> Component.literal("§7RAM: §e" + used + "§7/§e" + max + " §7MB"), false);
        return 1;
    }

    private int runReload(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal("§a[PX] Reload is not supported on NeoForge."), false);
        return 1;
    }

    private int runEnable(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "module");
        // ok is false for an unknown id, for a module already on, and also when the module did not
        // end up enabled, because the manager returns isEnabled after the attempt.
        boolean ok = moduleManager.enable(id);
        if (ok) {
            ctx.getSource().sendSuccess(() -> Component.literal("§aEnabled module: §e" + id), false);
        } else {
            ctx.getSource().sendFailure(Component.literal("§cModule '§e" + id + "§c' not found or already enabled."));
        }
        return ok ? 1 : 0;
    }

    private int runDisable(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "module");
        boolean ok = moduleManager.disable(id);
        if (ok) {
            ctx.getSource().sendSuccess(() -> Component.literal("§cDisabled module: §e" + id), false);
        } else {
            ctx.getSource().sendFailure(Component.literal("§cModule '§e" + id + "§c' not found or already disabled."));
        }
        return ok ? 1 : 0;
    }

    /**
     * With onlyEnabled true it suggests modules that are on, for disable; with false it suggests
     * modules that are off, for enable. State is read each time suggestions are asked for, so they
     * follow runtime toggles.
     */
    private SuggestionProvider<CommandSourceStack> modulesSuggester(boolean onlyEnabled) {
        return (ctx, builder) -> {
            for (var e : moduleManager.all().entrySet()) {
                if (onlyEnabled && !e.getValue().isEnabled()) continue;
                if (!onlyEnabled && e.getValue().isEnabled()) continue;
                builder.suggest(e.getKey());
            }
            return builder.buildFuture();
        };
    }
}
