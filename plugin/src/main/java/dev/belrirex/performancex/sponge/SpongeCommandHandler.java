/*
 * Builds the /px command tree, registered under the aliases px and performancex, with the
 * performancex.admin permission set on the root node. Each child executor delegates to a static
 * handler and then returns success whatever the handler did, so problems reach the sender only as
 * red or yellow chat messages. The handlers query SpongeModuleManager at execution time for the
 * module list, the monitor or a module by id, and reply to the command cause with coloured
 * Adventure text. Enable and disable go through the module's own enable and disable methods.
 */
package dev.belrirex.performancex.sponge;

import dev.belrirex.performancex.sponge.modules.SpongePerformanceMonitorModule;

import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandCause;
import org.spongepowered.api.command.CommandResult;
import org.spongepowered.api.command.parameter.Parameter;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.plugin.PluginContainer;

/**
 * Registers and handles the /px command tree on Sponge.
 *
 * Command tree:
 *   /px              -> version info
 *   /px version      -> version info
 *   /px debug        -> module count and memory
 *   /px status       -> TPS, memory
 *   /px reload       -> reload config
 *   /px modules      -> module list
 *   /px enable <id>  -> enable a module
 *   /px disable <id> -> disable a module
 */
public final class SpongeCommandHandler {

    /**
     * Uses the same logger name as SpongeAbstractModule, so command and module messages land in
     * one log.
     */
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * One parameter instance is both added to the enable and disable builders and used as the key
     * in requireOne, so each executor reads back exactly the value the parser stored.
     */
    private static final Parameter.Value<String> ID_PARAM =
            Parameter.string().key("id").build();

    private SpongeCommandHandler() {}

    // ── Registration ──────────────────────────────────────────────────────────

    public static void register(RegisterCommandEvent<Command.Parameterized> event,
                                 PluginContainer container) {
        // Throwable is caught so that a failed registration is only logged and does not escape
        // into Sponge's event dispatch; the plugin then keeps running without the command.
        try {
            event.register(container, buildPxCommand(), "px", "performancex");
            LOGGER.info("[PerformanceX] /px command registered.");
        } catch (Throwable t) {
            LOGGER.warning("[PerformanceX] Failed to register /px command: " + t.getMessage());
        }
    }

    // ── Command tree ──────────────────────────────────────────────────────────

    private static Command.Parameterized buildPxCommand() {

        // Uses the same executor as the root node, so /px and /px version print identical output.
        Command.Parameterized versionCmd = Command.builder()
                .executor(ctx -> { execVersion(ctx.cause()); return CommandResult.success(); })
                .build();

        Command.Parameterized debugCmd = Command.builder()
                .executor(ctx -> { execDebug(ctx.cause()); return CommandResult.success(); })
                .build();

        Command.Parameterized statusCmd = Command.builder()
                .executor(ctx -> { execStatus(ctx.cause()); return CommandResult.success(); })
                .build();

        Command.Parameterized reloadCmd = Command.builder()
                .executor(ctx -> { execReload(ctx.cause()); return CommandResult.success(); })
                .build();

        Command.Parameterized modulesCmd = Command.builder()
                .executor(ctx -> { execModules(ctx.cause()); return CommandResult.success(); })
                .build();

        Command.Parameterized enableCmd = Command.builder()
                .addParameter(ID_PARAM)
                .executor(ctx -> {
                    // The id parameter is not optional, so requireOne finds a value whenever the
                    // parser accepted the input.
                    execEnable(ctx.cause(), ctx.requireOne(ID_PARAM));
                    return CommandResult.success();
                }).build();

        Command.Parameterized disableCmd = Command.builder()
                .addParameter(ID_PARAM)
                .executor(ctx -> {
                    execDisable(ctx.cause(), ctx.requireOne(ID_PARAM));
                    return CommandResult.success();
                }).build();

        // The root node's own executor handles a bare /px, and the children are matched by their
        // literal names.
        return Command.builder()
                .executor(ctx -> { execVersion(ctx.cause()); return CommandResult.success(); })
                .addChild(versionCmd,  "version")
                .addChild(debugCmd,    "debug")
                .addChild(statusCmd,   "status")
                .addChild(reloadCmd,   "reload")
                .addChild(modulesCmd,  "modules")
                .addChild(enableCmd,   "enable")
                .addChild(disableCmd,  "disable")
                .permission("performancex.admin")
                .build();
    }

    // ── Handlers ─────────────────────────────────────────────────────────────

    private static void execVersion(CommandCause cause) {
        // Counts enabled modules by scanning the list. For example, 3 of 5 enabled prints "3 / 5
        // active" in green, while 0 enabled prints in yellow.
        List<SpongeAbstractModule> mods = SpongeModuleManager.getModules();
        int enabled = 0;
        for (SpongeAbstractModule m : mods) if (m.isEnabled()) enabled++;

        cause.sendMessage(Component.text("PerformanceX", NamedTextColor.GOLD)
                .append(Component.text(" \u2014 Sponge Platform", NamedTextColor.GRAY)));
        cause.sendMessage(Component.text("Modules: ", NamedTextColor.GRAY)
                .append(Component.text(
                        enabled + " / " + mods.size() + " active",
                        enabled > 0 ? NamedTextColor.GREEN : NamedTextColor.YELLOW)));
    }

    private static void execDebug(CommandCause cause) {
        List<SpongeAbstractModule> mods = SpongeModuleManager.getModules();
        int enabled = 0;
        for (SpongeAbstractModule m : mods) if (m.isEnabled()) enabled++;

        cause.sendMessage(Component.text("PerformanceX Debug \u2014 Sponge", NamedTextColor.GOLD));
        cause.sendMessage(Component.text(
                "Modules: " + enabled + " / " + mods.size() + " active",
                NamedTextColor.GRAY));

        Runtime rt = Runtime.getRuntime();
        // Used heap is total minus free, in whole MiB by integer division. For example, 3221225472
        // − 1073741824 bytes = 2147483648, and 2147483648 / 1048576 = 2048 MB. Max is the heap
        // ceiling, not the currently allocated size.
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max  = rt.maxMemory() / (1024 * 1024);
        cause.sendMessage(Component.text("RAM: " + used + "MB / " + max + "MB", NamedTextColor.GRAY));
    }

    private static void execStatus(CommandCause cause) {
        SpongePerformanceMonitorModule monitor = SpongeModuleManager.getMonitor();
        // Covers both the case where no monitor instance is available and the case where the
        // monitor exists but is disabled.
        if (monitor == null || !monitor.isEnabled()) {
            cause.sendMessage(Component.text("[PerformanceX] Monitor not active.", NamedTextColor.RED));
            return;
        }

        double tps1m  = monitor.tps1m();
        double tps5m  = monitor.tps5m();
        double tps15m = monitor.tps15m();

        // Only the 1-minute value is colour-coded: 18 and above is green, 15 up to 18 is yellow,
        // and below 15 is red. For example, 17.4 shows yellow. The 5m and 15m values are always
        // white.
        NamedTextColor tpsColor = tps1m >= 18 ? NamedTextColor.GREEN
                                 : tps1m >= 15 ? NamedTextColor.YELLOW
                                 : NamedTextColor.RED;

        cause.sendMessage(Component.text("--- PerformanceX Status ---", NamedTextColor.GOLD));
        cause.sendMessage(Component.text("TPS  1m: ", NamedTextColor.GRAY)
                .append(Component.text(String.format("%.1f", tps1m), tpsColor)));
        cause.sendMessage(Component.text("TPS  5m: ", NamedTextColor.GRAY)
                .append(Component.text(String.format("%.1f", tps5m), NamedTextColor.WHITE)));
        cause.sendMessage(Component.text("TPS 15m: ", NamedTextColor.GRAY)
                .append(Component.text(String.format("%.1f", tps15m), NamedTextColor.WHITE)));

        Runtime rt = Runtime.getRuntime();
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max  = rt.maxMemory() / (1024 * 1024);
        // Multiplying by 100 before dividing keeps integer precision, and the result rounds down.
        // For example, used 3000 and max 4096 gives 300000 / 4096 = 73, which shows yellow.
        int pct   = (int)(used * 100 / max);

        // Below 70% is green, 70 to 84% is yellow, and 85% and above is red.
        NamedTextColor ramColor = pct < 70 ? NamedTextColor.GREEN
                                : pct < 85 ? NamedTextColor.YELLOW
                                : NamedTextColor.RED;

        cause.sendMessage(Component.text("RAM:     ", NamedTextColor.GRAY)
                .append(Component.text(used + "MB / " + max + "MB (" + pct + "%)", ramColor)));
    }

    private static void execModules(CommandCause cause) {
        List<SpongeAbstractModule> mods = SpongeModuleManager.getModules();
        cause.sendMessage(Component.text("--- PerformanceX Modules ---", NamedTextColor.GOLD));
        // Lists modules in the order getModules returns them and shows the raw id, not
        // displayName.
        for (SpongeAbstractModule m : mods) {
            boolean on = m.isEnabled();
            cause.sendMessage(
                Component.text(on ? "[ON]  " : "[off] ",
                        on ? NamedTextColor.GREEN : NamedTextColor.GRAY)
                    .append(Component.text(m.id(), NamedTextColor.WHITE))
            );
        }
    }

    /**
     * An unknown id gives a red message and an already enabled module gives a yellow one, and in
     * both cases enable is not called.
     */
    private static void execEnable(CommandCause cause, String id) {
        SpongeAbstractModule module = SpongeModuleManager.findModule(id);
        if (module == null) {
            cause.sendMessage(Component.text("[PerformanceX] Unknown module: " + id, NamedTextColor.RED));
            return;
        }
        if (module.isEnabled()) {
            cause.sendMessage(Component.text("[PerformanceX] " + id + " is already enabled.", NamedTextColor.YELLOW));
            return;
        }
        // SpongeAbstractModule.enable catches onEnable failures itself, so the "Enabled" reply
        // below is sent even when the module stayed disabled; /px modules shows the actual state.
        module.enable();
        cause.sendMessage(Component.text("[PerformanceX] Enabled: " + id, NamedTextColor.GREEN));
    }

    private static void execDisable(CommandCause cause, String id) {
        SpongeAbstractModule module = SpongeModuleManager.findModule(id);
        if (module == null) {
            cause.sendMessage(Component.text("[PerformanceX] Unknown module: " + id, NamedTextColor.RED));
            return;
        }
        if (!module.isEnabled()) {
            cause.sendMessage(Component.text("[PerformanceX] " + id + " is already disabled.", NamedTextColor.YELLOW));
            return;
        }
        // disable clears the enabled flag in a finally block, so the module reads as disabled
        // after this call even if onDisable threw.
        module.disable();
        cause.sendMessage(Component.text("[PerformanceX] Disabled: " + id, NamedTextColor.YELLOW));
    }

    /**
     * A reload failure is both shown to the sender and logged as a warning, and the command still
     * returns success.
     */
    private static void execReload(CommandCause cause) {
        try {
            SpongeModuleManager.reload();
            cause.sendMessage(Component.text("[PerformanceX] Configuration reloaded.", NamedTextColor.GREEN));
        } catch (Throwable t) {
            cause.sendMessage(Component.text("[PerformanceX] Reload failed: " + t.getMessage(), NamedTextColor.RED));
            LOGGER.warning("[PerformanceX] Reload error: " + t.getMessage());
        }
    }
}
