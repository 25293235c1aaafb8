/*
 * Builds and registers the /px command tree each time Forge fires the command registration event,
 * with handlers for version, module list, debug, reload and enabling or disabling modules. Every
 * handler reads or changes module state through the shared LegacyForgeModuleManager and answers
 * through the reflective helpers. A message goes out through sendSuccess or sendFailure:
 * sendFailure falls back to sendSuccess, and sendSuccess falls back to the log. Enable and disable
 * return 1 when the toggle took effect and 0 otherwise. The other handlers always return 1.
 */
package dev.belrirex.performancex.forge.legacy;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registers the /px command tree using the Forge command registration event.
 *
 * <p>Implemented commands: {@code /px}, {@code /px version}, {@code /px modules},
 * {@code /px debug}, {@code /px reload} (stub), and module toggle sub-commands.</p>
 *
 * <p>All Component creation and message sending go through reflection.</p>
 */
public final class LegacyForgeCommand {

    /**
     * Used only by sendSuccess, when no component can be built or no source method accepts it.
     */
    private static final Logger LOG = Logger.getLogger("PerformanceX");

    /**
     * Shared with the rest of the mod. Handlers and suggestion providers read it each time they
     * run, so they see the current module set and states.
     */
    private final LegacyForgeModuleManager moduleManager;

    public LegacyForgeCommand(LegacyForgeModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole tree is built again for every dispatcher this event hands over.
        event.getDispatcher().register(buildRoot());
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildRoot() {
        // Because the permission check sits on the root node, a source below level 2 cannot reach
        // any subcommand. A bare /px runs the same handler as /px version. The module argument
        // uses word(), so a module id must be a single token without spaces.
        return LiteralArgumentBuilder
            .<CommandSourceStack>literal("px")
            .requires(src -> hasPermission(src, 2))
            .executes(ctx -> runVersion(ctx))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("version").executes(ctx -> runVersion(ctx)))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("modules").executes(ctx -> runModules(ctx)))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("debug").executes(ctx -> runDebug(ctx)))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("reload").executes(ctx -> runReload(ctx)))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("enable")
                .then(RequiredArgumentBuilder.<CommandSourceStack, String>argument("module", StringArgumentType.word())
                    .suggests(modulesSuggester(false))
                    .executes(ctx -> runEnable(ctx))))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("disable")
                .then(RequiredArgumentBuilder.<CommandSourceStack, String>argument("module", StringArgumentType.word())
                    .suggests(modulesSuggester(true))
                    .executes(ctx -> runDisable(ctx))));
    }

    // ── /px ──────────────────────────────────────────────────────────────────

    private int runVersion(CommandContext<CommandSourceStack> ctx) {
        // The counts come from the manager at call time. For example, 3 enabled modules out of 5
        // registered show as 3/5.
        sendSuccess(ctx.getSource(),
            "\u00a79PerformanceX \u00a78(MinecraftForge 1.20.1) \u00a77| "
            + "\u00a76Modules: \u00a7e" + moduleManager.countEnabled()
            + "\u00a77/\u00a7e" + moduleManager.all().size() + " \u00a77enabled");
        return 1;
    }

    // ── /px modules ───────────────────────────────────────────────────────────

    private int runModules(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        sendSuccess(src, "\u00a79\u00a7lPerformanceX \u00a78\u2014 modules:");
        // Modules are listed in the manager's map order, which is registration order. Each module
        // gets one line, marked with + when it is enabled and - when it is not.
        for (Map.Entry<String, dev.belrirex.performancex.core.module.Module> e
                : moduleManager
                .all()
                .entrySet()) {
            boolean on = e.getValue().isEnabled();
            String line = (on ? "  \u00a7a+ " : "  \u00a7c- ") + "\u00a77" + e.getKey();
            sendSuccess(src, line);
        }
        return 1;
    }

    // ── /px debug ─────────────────────────────────────────────────────────────

    private int runDebug(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        sendSuccess(
            src,
            "\u00a79\u00a7lPerformanceX \u00a78\u2014 Debug \u00a77| "
            + "\u00a76Modules: \u00a7e" + moduleManager.countEnabled() + "\u00a77/\u00a7e" + moduleManager.all().size()
        );
        Runtime rt = Runtime.getRuntime();
        // The value used is allocated heap minus free heap. Dividing by 1,048,576 turns bytes into
        // MiB with integer truncation, so 1,572,864,000 bytes shows as 1500.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1_048_576L;
        long max = rt.maxMemory() / 1_048_576L;
        sendSuccess(src, "\u00a77RAM: \u00a7e" + used + "\u00a77/\u00a7e" + max + " \u00a77MB");
        return 1;
    }

    // ── /px reload ────────────────────────────────────────────────────────────

    private int runReload(CommandContext<CommandSourceStack> ctx) {
        // Nothing is reloaded. The command only sends this message and still reports success.
        sendSuccess(ctx.getSource(), "\u00a7a[PX] Reload is not supported on Forge Legacy.");
        return 1;
    }

    // ── /px enable <module> ───────────────────────────────────────────────────

    private int runEnable(CommandContext<CommandSourceStack> ctx) {
        // The id is passed to the manager exactly as typed. The lookup is an exact map key match,
        // so case must match the registered id.
        String id = StringArgumentType.getString(ctx, "module");
        boolean ok = moduleManager.enable(id);
        if (ok) {
            sendSuccess(ctx.getSource(), "\u00a7aEnabled module: \u00a7e" + id);
        } else {
            sendFailure(ctx.getSource(), "\u00a7cModule '\u00a7e" + id + "\u00a7c' not found or already enabled.");
        }
        // Failure covers both an unknown id and a module that was already enabled or stayed
        // disabled after enable().
        return ok ? 1 : 0;
    }

    // ── /px disable <module> ──────────────────────────────────────────────────

    private int runDisable(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "module");
        // The manager returns false for an unknown id or a module that is already off.
        boolean ok = moduleManager.disable(id);
        if (ok) {
            sendSuccess(ctx.getSource(), "\u00a7cDisabled module: \u00a7e" + id);
        } else {
            sendFailure(ctx.getSource(), "\u00a7cModule '\u00a7e" + id + "\u00a7c' not found or already disabled.");
        }
        return ok ? 1 : 0;
    }

    // ── Reflection helpers ────────────────────────────────────────────────────

    /** Builds a Component from text using Component.literal or TextComponent via reflection. */
    private static Object buildComponent(String text) {
        // Try Component.literal(String) first
        try {
            // The method is static, so it is invoked with a null receiver. Any failure, such as a
            // missing class or method, falls through to the next attempt.
            return Class.forName("net.minecraft.network.chat.Component").getMethod("literal", String.class).invoke(null, text);
        } catch (Throwable ignored) {}
        // Try new TextComponent(String)
        try {
            // Second attempt: a public String constructor on a separate class.
            return Class.forName("net.minecraft.network.chat.TextComponent").getConstructor(String.class).newInstance(text);
        } catch (Throwable ignored) {}
        // Try any static Component factory taking a single String
        try {
            // Third attempt: scan the public methods for a static factory that takes one String
            // and returns a Component or a subtype. The first one that runs without throwing wins.
            // getMethods returns methods in no particular order.
            Class<?> compClass = Class.forName("net.minecraft.network.chat.Component");
            for (Method m : compClass.getMethods()) {
                if (
                    Modifier.isStatic(m.getModifiers()) &&
                    m.getParameterCount() == 1 &&
                    m.getParameterTypes()[0] == String.class &&
                    compClass.isAssignableFrom(m.getReturnType())
                ) {
                    try {
                        return m.invoke(null, text);
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        // Null means all three attempts failed. Both send helpers then skip straight to their
        // fallback.
        return null;
    }

    private static void sendSuccess(CommandSourceStack src, String text) {
        Object comp = buildComponent(text);
        if (comp != null) {
            final Object c = comp;
            // Try sendSuccess(Supplier<Component>, boolean)
            for (Method m : src.getClass().getMethods()) {
                // Looks for a void method that takes a Supplier and a boolean. The Supplier hands
                // back the component built above, and false is passed as the boolean.
                if (
                    m.getParameterCount() == 2 &&
                    Supplier.class.isAssignableFrom(m.getParameterTypes()[0]) &&
                    (m.getParameterTypes()[1] == boolean.class || m.getParameterTypes()[1] == Boolean.class) &&
                    m.getReturnType() == void.class
                ) {
                    try {
                        m.invoke(src, (Supplier<Object>) () -> c, false);
                        return;
                    } catch (Throwable ignored) {}
                }
            }
            // Fallback: any single-argument void method accepting the Component
            for (Method m : src.getClass().getMethods()) {
                if (m.getParameterCount() == 1 && m.getReturnType() == void.class) {
                    try {
                        m.invoke(src, c);
                        return;
                    } catch (Throwable ignored) {}
                }
            }
        }
        // Last resort: write to the log
        LOG.info("[PX] " + text);
    }

    /**
     * Picks the first single-argument void method whose name contains "Fail" or "fail", or starts
     * with "m_", and that accepts the component without throwing.
     */
    private static void sendFailure(CommandSourceStack src, String text) {
        Object comp = buildComponent(text);
        if (comp != null) {
            for (Method m : src.getClass().getMethods()) {
                if (m.getParameterCount() == 1 && m.getReturnType() == void.class) {
                    if (m.getName().contains("Fail") || m.getName().contains("fail") || m.getName().startsWith("m_")) {
                        try {
                            m.invoke(src, comp);
                            return;
                        } catch (Throwable ignored) {}
                    }
                }
            }
        }
        // Reached when no component was built or no matching method accepted it. The failure text
        // is then shown through the success path, or logged.
        sendSuccess(src, text);
    }

    private static boolean hasPermission(CommandSourceStack src, int level) {
        try {
            // The direct call is tried first. Only if it throws does the code fall back to
            // reflection.
            return src.hasPermission(level);
        } catch (Throwable ignored) {}
        // Reflective fallback: any int -> boolean permission-style method
        for (Method m : src.getClass().getMethods()) {
            // Takes the first public int-to-boolean method other than equals that runs without
            // throwing, and returns its result.
            if (
                m.getParameterCount() == 1 &&
                m.getParameterTypes()[0] == int.class &&
                m.getReturnType() == boolean.class &&
                !m.getName().equals("equals")
            ) {
                try {
                    return (Boolean) m.invoke(src, level);
                } catch (Throwable ignored) {}
            }
        }
        return true;
    }

    /**
     * With onlyEnabled true, the provider suggests enabled modules, for disable. With false, it
     * suggests disabled modules, for enable. So each module is offered by exactly one of the two
     * subcommands.
     */
    private SuggestionProvider<CommandSourceStack> modulesSuggester(boolean onlyEnabled) {
        return (ctx, builder) -> {
            for (Map.Entry<String, dev.belrirex.performancex.core.module.Module> e
                    : moduleManager
                    .all()
                    .entrySet()) {
                if (onlyEnabled && !e.getValue().isEnabled()) continue;
                if (!onlyEnabled && e.getValue().isEnabled()) continue;
                builder.suggest(e.getKey());
            }
            // All suggestions are added synchronously, so the returned future completes right
            // away.
            return builder.buildFuture();
        };
    }
}
