/*
 * Registers the /px command tree with whatever command dispatcher the running loader exposes,
 * reaching Fabric API, Brigadier and Minecraft classes only through reflection and
 * java.lang.reflect.Proxy. register() picks the first workable path: a CommandRegistrationCallback
 * listener that builds the tree whenever it is handed a dispatcher, otherwise a SERVER_STARTED
 * listener that finds the dispatcher on the server, otherwise a daemon thread that polls for the
 * game instance. Every path ends in buildCommand, whose executor proxies call the run* handlers.
 * Those handlers read state from FabricModuleManager and reply through sendToSource, which falls
 * back to the log. The static injected flag links injectIntoServer to the polling thread.
 */
package dev.belrirex.performancex.fabric;

import dev.belrirex.performancex.fabric.integrations.FabricIntegrationManager;
import dev.belrirex.performancex.fabric.modules.FabricPerformanceMonitorModule;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers the {@code /px} command tree via the Fabric/Quilt command API using
 * dynamic proxies — so no compile-time dependency on
 * {@code fabric-command-api-v2} or Brigadier is required.
 */
public final class FabricCommandHandler {

    private static final Logger LOG = LogManager.getLogger("PerformanceX");

    /** Set once the /px tree has been built into a server dispatcher. */
    private static volatile boolean injected;

    /**
     * Static-only holder; never instantiated.
     */
    private FabricCommandHandler() {}

    // ── Entry point ───────────────────────────────────────────────────────────

    /**
     * Attempt to register the {@code /px} command.
     * Tries, in order:
     * <ol>
     *   <li>Fabric Command API v2 ({@code CommandRegistrationCallback})</li>
     *   <li>{@code ServerLifecycleEvents.SERVER_STARTED} → inject into server dispatcher</li>
     *   <li>Polling thread (last resort)</li>
     * </ol>
     */
    public static void register() {
        // Only a ClassNotFoundException, meaning the v2 callback interface is absent, moves on to
        // the lifecycle fallback. Any other failure, such as a missing one-arg register method, is
        // logged and no further path is tried.
        try {
            // Try preferred path: fabric-command-api-v2 callback.
            Class<?> callbackClass = Class.forName(
                    "net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback");

            // EVENT is a static field, so get(null) reads it without an instance.
            Object event =
                    callbackClass.getField("EVENT").get(null);

            // The proxy implements the callback interface. Its handler acts only when the method
            // is named register and treats the first argument as the dispatcher; calls to any
            // other method return null.
            Object listenerProxy = Proxy.newProxyInstance(
                    FabricCommandHandler.class.getClassLoader(),
                    new Class<?>[]{callbackClass},
                    (proxy, method, args) -> {
                        if (method.getName().equals("register")
                                && args != null && args.length >= 1) {
                            buildCommand(args[0]);
                        }
                        return null;
                    });

            // EVENT.register(listener) — on Event<T>.
            Method registerMethod = findRegisterMethod(event.getClass());
            // Looked up on the runtime event class and made accessible, because the concrete event
            // implementation need not be public.
            registerMethod.invoke(event, listenerProxy);

            LOG.info("[PerformanceX] /px command registered via CommandRegistrationCallback.");
        } catch (ClassNotFoundException e) {
            // Fabric Command API v2 not present — try ServerLifecycleEvents next.
            registerViaServerLifecycle();
        } catch (Throwable t) {
            LOG.warn("[PerformanceX] Could not register /px command: " + t);
        }
    }

    /**
     * Fallback registration via {@code ServerLifecycleEvents.SERVER_STARTED}.
     * Fires when the server is fully running and the command dispatcher exists.
     */
    private static void registerViaServerLifecycle() {
        // Any failure in this block, including the lifecycle classes being absent, hands over to
        // the polling thread.
        try {
            Class<?> lifecycleClass = Class.forName(
                    "net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents");

            Object serverStarted = lifecycleClass.getField("SERVER_STARTED").get(null);

            // The $ is needed because Class.forName expects the binary name of the nested
            // ServerStarted listener type.
            Class<?> listenerIface = Class.forName(
                    "net.fabricmc.fabric.api.event.lifecycle.v1"
                    + ".ServerLifecycleEvents$ServerStarted");

            Object proxy = Proxy.newProxyInstance(
                    FabricCommandHandler.class.getClassLoader(),
                    new Class<?>[]{listenerIface},
                    (p, method, args) -> {
                        // Only onServerStarted with exactly one argument, the server, triggers
                        // injection. A failed injection is only logged by injectIntoServer and is
                        // not retried on this path.
                        if (method.getName().equals("onServerStarted")
                                && args != null && args.length == 1) {
                            Object server = args[0];
                            injectIntoServer(server);
                        }
                        return null;
                    });

            Method reg = findRegisterMethod(serverStarted.getClass());
            // Same reflective register lookup as the callback path, applied to the SERVER_STARTED
            // event object.
            reg.invoke(serverStarted, proxy);

            LOG.info("[PerformanceX] /px command registration deferred to SERVER_STARTED.");
        } catch (Throwable t) {
            LOG.info("[PerformanceX] Fabric API lifecycle unavailable \u2014 using polling fallback.");
            registerViaPolling();
        }
    }

    /**
     * Last-resort: polls the loader's game instance every second until
     * one appears, then injects {@code /px} and starts modules if none are running.
     * Used when the Fabric API lifecycle events are unavailable.
     */
    private static void registerViaPolling() {
        // At most 60 attempts, one second apart. The sleep comes before each check, so the first
        // look happens after one second, and an interrupt ends the thread quietly.
        Thread t = new Thread(() -> {
            for (int i = 0; i < 60; i++) {   // try for up to 60 s
                try { Thread.sleep(1_000); } catch (InterruptedException e) { return; }
                try {
                    Object server = getServerInstance();
                    // No game instance yet; wait for the next poll.
                    if (server == null) continue;

                    // injectIntoServer catches its own errors and sets injected only after
                    // buildCommand has succeeded.
                    injectIntoServer(server);

                    // If the lifecycle START hook was missed, start modules here.
                    try {
                        // An empty module map is taken to mean start-up never ran, so modules are
                        // started with this server. Errors are swallowed so they cannot skip the
                        // injected check that follows.
                        if (FabricModuleManager.all().isEmpty()) {
                            LOG.info("[PerformanceX] Lifecycle hook missed \u2014 starting modules via polling.");
                            FabricModuleManager.onServerStart(server);
                        }
                    } catch (Throwable ignored) {}

                    // A failed injection is tried again on the next poll.
                    if (!injected) continue;
                    LOG.info("[PerformanceX] /px command injected via polling.");
                    // Success ends the thread; every other outcome falls through to another
                    // attempt until the loop runs out.
                    return;
                } catch (Throwable ignored) {}
            }
            LOG.warn("[PerformanceX] Could not inject /px command after 60 s (server not found).");
        }, "px-cmd-injector");
        // Daemon so a thread that is still polling does not keep the JVM alive at shutdown.
        t.setDaemon(true);
        t.start();
        // Logged as soon as the thread starts; the real outcome is logged later from the thread.
        LOG.info("[PerformanceX] /px command injection scheduled (polling mode).");
    }

    /** Returns the running Minecraft server instance, or {@code null}. */
    private static Object getServerInstance() {
        // Try Fabric first.
        try {
            Class<?> loaderClass = Class.forName(
                    "net.fabricmc.loader.api.FabricLoader");
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object instance = loader.getClass().getMethod("getGameInstance")
                    .invoke(loader);
            // A null game instance from Fabric falls through to the Quilt attempt instead of
            // ending the search.
            if (instance != null) return instance;
        } catch (Throwable ignored) {}
        // Try Quilt.
        try {
            Class<?> loaderClass = Class.forName(
                    "org.quiltmc.loader.api.QuiltLoader");
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object instance = loader.getClass().getMethod("getGameInstance")
                    .invoke(loader);
            // Quilt's answer is returned even when null, which ends the search.
            return instance; // may be null
        } catch (Throwable ignored) {}
        return null;
    }

    /** Inject the /px tree into a running server's command dispatcher. */
    private static void injectIntoServer(Object server) {
        // Two named accessor pairs are tried first, then a broad scan. Any exception reaches the
        // catch below, which logs it and leaves injected false.
        try {
            // Locate CommandDispatcher via multiple access paths (obfuscated names vary).
            // Path 1: server.getCommands().getDispatcher()
            // Path 2: server.commands().dispatcher()
            Object dispatcher = null;

            // Walk candidate method names for the Commands object.
            Object commands = invokeNoArgs(server,
                    "getCommands", "commands");

            // invokeNoArgs returns null when no listed name works, so the dispatcher lookup is
            // skipped and the scan below runs.
            if (commands != null) {
                dispatcher = invokeNoArgs(commands,
                        "getDispatcher", "dispatcher");
            }

            // Fallback: scan all no-arg methods on the server for an object that
            // itself returns a CommandDispatcher.
            if (dispatcher == null) {
                // Calls each public no-arg method of the server, in the unspecified order that
                // getMethods reports. For each non-null result it looks for a public no-arg method
                // whose return type name contains CommandDispatcher; the labelled break stops at
                // the first such call that succeeds.
                scan:
                for (Method m1 : server.getClass().getMethods()) {
                    if (m1.getParameterCount() != 0) continue;
                    Object candidate;
                    // Methods that throw when called are skipped.
                    try { candidate = m1.invoke(server); } catch (Throwable t) { continue; }
                    if (candidate == null) continue;
                    // Does this return type have a no-arg method returning CommandDispatcher?
                    for (Method m2 : candidate.getClass().getMethods()) {
                        if (m2.getParameterCount() != 0) continue;
                        // Matched by type name rather than Class identity, because the dispatcher
                        // type is reachable here only through reflection.
                        if (m2.getReturnType().getName().contains("CommandDispatcher")) {
                            try {
                                dispatcher = m2.invoke(candidate);
                                break scan;
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            }

            if (dispatcher == null) {
                LOG.warn("[PerformanceX] Could not locate CommandDispatcher on server class: "
                        + server.getClass().getName());
                return;
            }

            // injected is set only after buildCommand returns, so when building throws, the
            // polling loop tries again.
            buildCommand(dispatcher);
            injected = true;
            LOG.info("[PerformanceX] /px command injected into server dispatcher.");
        } catch (Throwable t) {
            LOG.warn("[PerformanceX] Failed to inject command into server: " + t);
        }
    }

    // ── Command builder (shared by all registration paths) ────────────────────

    /**
     * Builds and registers the {@code /px} literal node tree into {@code dispatcher}
     * using Brigadier proxies.
     * <pre>
     * /px          → version
     * /px version
     * /px integrations [filter]
     * /px reload
     * /px debug
     * /px status
     * /px modules [filter]
     * /px enable &lt;module&gt;
     * /px disable &lt;module&gt;
     * </pre>
     */
    private static void buildCommand(Object dispatcher) throws Throwable {
        // Brigadier types are resolved through the dispatcher's own class loader, so the builders
        // and Command proxies match the types its register method expects. Classes from another
        // loader would not be assignable to them.
        ClassLoader cl = dispatcher.getClass().getClassLoader();

        // Brigadier class references (loaded once).
        Class<?> literalClass = Class.forName(
                "com.mojang.brigadier.builder.LiteralArgumentBuilder", true, cl);
        Class.forName(
                "com.mojang.brigadier.builder.RequiredArgumentBuilder", true, cl);
        Class<?> stringArgType = Class.forName(
                "com.mojang.brigadier.arguments.StringArgumentType", true, cl);
        Class<?> commandIface = Class.forName(
                "com.mojang.brigadier.Command", true, cl);

        // ── /px (no sub) → version ────────────────────────────────────────────
        Method literalMethod = literalClass.getMethod("literal", String.class);
        // literal("px") returns a LiteralArgumentBuilder. Each later builder call (executes, then,
        // requires) goes through invoke() and returns a builder, so the variable is reassigned
        // after every step.
        Object pxNode = literalMethod.invoke(null, "px");
        // Bare /px runs the same handler as /px version.
        pxNode = invoke(pxNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runVersion(ctx)));

        // ── /px version ───────────────────────────────────────────────────────
        Object versionNode = literalMethod.invoke(null, "version");
        versionNode = invoke(versionNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runVersion(ctx)));
        // then() attaches the version literal as a child of px.
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), versionNode);

        // ── /px integrations [filter] ─────────────────────────────────────────
        Object intgNode = literalMethod.invoke(null, "integrations");
        intgNode = invoke(intgNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runIntegrations(ctx, null)));
        // word() is Brigadier's single-token string type. This one instance is reused for every
        // filter and id argument below.
        Method wordMethod = stringArgType.getMethod("word");
        Object wordArg = wordMethod.invoke(null);
        Class<?> requiredBuilderClass = Class.forName(
                "com.mojang.brigadier.builder.RequiredArgumentBuilder", true, cl);
        Method argMethod = requiredBuilderClass.getMethod("argument",
                String.class, Class.forName(
                        "com.mojang.brigadier.arguments.ArgumentType", true, cl));
        // Optional filter child: "/px integrations" runs with a null filter, while "/px
        // integrations foo" passes "foo" through getStringArg.
        Object filterArg = argMethod.invoke(null, "filter", wordArg);
        filterArg = invoke(filterArg, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runIntegrations(ctx, getStringArg(ctx, "filter"))));
        intgNode = invoke(intgNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), filterArg);
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), intgNode);

        // Reload, enable and disable are for operators only.
        Predicate<Object> operatorsOnly = FabricCommandHandler::isOperator;

        // ── /px reload ────────────────────────────────────────────────────────
        Object reloadNode = literalMethod.invoke(null, "reload");
        reloadNode = invoke(reloadNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runReload(ctx)));
        // Brigadier tests the command source against isOperator before this node can be used.
        reloadNode = invoke(reloadNode, "requires", Predicate.class, operatorsOnly);
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), reloadNode);

        // ── /px debug ─────────────────────────────────────────────────────────
        Object debugNode = literalMethod.invoke(null, "debug");
        debugNode = invoke(debugNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runDebug(ctx)));
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), debugNode);

        // ── /px status ────────────────────────────────────────────────────────
        Object statusNode = literalMethod.invoke(null, "status");
        statusNode = invoke(statusNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runStatus(ctx)));
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), statusNode);

        // ── /px modules [filter] ──────────────────────────────────────────────
        Object modsNode = literalMethod.invoke(null, "modules");
        modsNode = invoke(modsNode, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> runModules(ctx, null)));
        {
            // Separate filter argument for /px modules, with its own executor calling runModules.
            Object modsFilter = argMethod.invoke(null, "filter", wordArg);
            modsFilter = invoke(modsFilter, "executes", commandIface,
                    makeCommandWithCtx(cl, ctx -> runModules(ctx, getStringArg(ctx, "filter"))));
            modsNode = invoke(modsNode, "then", Class.forName(
                    "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), modsFilter);
        }
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), modsNode);

        // ── /px enable <id> ───────────────────────────────────────────────────
        Object enableNode = literalMethod.invoke(null, "enable");
        // The enable literal gets no executor of its own, so the command only runs when an id
        // follows it.
        Object enableId   = argMethod.invoke(null, "id", wordArg);
        enableId = invoke(enableId, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> {
                    String id = getStringArg(ctx, "id");
                    runEnable(ctx, id);
                }));
        // The requirement sits on the literal, so the id child can only be reached by sources that
        // pass it.
        enableNode = invoke(enableNode, "requires", Predicate.class, operatorsOnly);
        enableNode = invoke(enableNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), enableId);
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), enableNode);

        // ── /px disable <id> ──────────────────────────────────────────────────
        Object disableNode = literalMethod.invoke(null, "disable");
        Object disableId   = argMethod.invoke(null, "id", wordArg);
        disableId = invoke(disableId, "executes", commandIface,
                makeCommandWithCtx(cl, ctx -> {
                    String id = getStringArg(ctx, "id");
                    runDisable(ctx, id);
                }));
        disableNode = invoke(disableNode, "requires", Predicate.class, operatorsOnly);
        disableNode = invoke(disableNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), disableId);
        pxNode = invoke(pxNode, "then", Class.forName(
                "com.mojang.brigadier.builder.ArgumentBuilder", true, cl), disableNode);

        // ── Register /px ──────────────────────────────────────────────────────
        Method registerMethod = dispatcher.getClass().getMethod("register", literalClass);
        registerMethod.invoke(dispatcher, pxNode);
    }

    // ── Command implementations ───────────────────────────────────────────────

    private static void runVersion(Object ctx) {
        FabricIntegrationManager im = FabricModuleManager.getIntegrationManager();
        // Counts fall back to 0 while no integration manager exists.
        int active = im != null ? im.countEnabled() : 0;
        int total  = im != null ? im.all().size()   : 0;
        sendToSource(ctx, "PerformanceX v" + getVersion() + " | Fabric/Quilt");
        sendToSource(ctx, "Integrations: " + active + " / " + total + " active");
        sendToSource(ctx, "Modules: " + FabricModuleManager.countEnabled()
                + "/" + FabricModuleManager.all().size() + " active");
    }

    private static void runDebug(Object ctx) {
        sendToSource(ctx, "PerformanceX Debug | Fabric/Quilt");
        sendToSource(ctx, "Modules: " + FabricModuleManager.countEnabled()
                + "/" + FabricModuleManager.all().size() + " active");
        Runtime rt = Runtime.getRuntime();
        // Used heap is allocated minus free, divided by 1,048,576 bytes to give whole mebibytes.
        // Integer division truncates, e.g. 1,572,864 bytes gives 1 MB.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1_048_576;
        long max  = rt.maxMemory() / 1_048_576;
        sendToSource(ctx, "RAM: " + used + "/" + max + " MB");
    }

    private static void runIntegrations(Object ctx, String filter) {
        FabricIntegrationManager im = FabricModuleManager.getIntegrationManager();
        if (im == null) { sendToSource(ctx, "[PerformanceX] Integration manager not ready."); return; }
        Map<String, ?> all = im.all();
        // Keys are copied and sorted so the listing is alphabetical whatever the map's iteration
        // order.
        List<String> ids = new ArrayList<>(all.keySet());
        Collections.sort(ids);
        sendToSource(ctx, "Integrations (" + im.countEnabled() + "/" + all.size() + " active):");
        for (String id : ids) {
            // Only the filter is lower-cased, so "Chunk" matches "chunky" but not "Chunky". An
            // empty filter, which getStringArg returns on failure, matches every id.
            if (filter != null && !id.contains(filter.toLowerCase())) continue;
            Object ig = all.get(id);
            boolean enabled = false;
            try {
                // State is read through isLoaded; any reflective failure, such as a missing
                // method, lists the integration as off.
                enabled = (boolean) ig.getClass().getMethod("isLoaded").invoke(ig);
            } catch (Throwable ignored) {}
            sendToSource(ctx, (enabled ? "[ON]  " : "[off] ") + id);
        }
    }

    private static void runReload(Object ctx) {
        try {
            FabricConfig config = FabricModuleManager.getConfig();
            // Reload is skipped when FabricModuleManager has no config yet.
            if (config != null) config.reload();
            sendToSource(ctx, "[PerformanceX] Configuration reloaded.");
        } catch (Throwable t) {
            sendToSource(ctx, "[PerformanceX] Reload failed: " + t);
        }
    }

    private static void runStatus(Object ctx) {
        FabricPerformanceMonitorModule mon = FabricModuleManager.getMonitor();
        // A monitor that is missing or disabled gives only a notice, with no TPS or RAM lines.
        if (mon == null || !mon.isEnabled()) {
            sendToSource(ctx, "[PerformanceX] Monitor not active.");
            return;
        }
        double tps1m  = mon.tps1m();
        double tps5m  = mon.tps5m();
        double tps15m = mon.tps15m();
        Runtime rt    = Runtime.getRuntime();
        long used     = (rt.totalMemory() - rt.freeMemory()) / 1_048_576;
        long max      = rt.maxMemory()  / 1_048_576;
        // Multiplies before dividing so integer math keeps precision: used 512 and max 2048 give
        // 51200 / 2048 = 25, where dividing first would give 0.
        int pct       = (int) (used * 100 / max);
        // String.format uses the default locale, so the decimal separator follows the JVM's
        // locale, e.g. 19,8 instead of 19.8.
        sendToSource(ctx, "TPS: " + String.format("%.1f", tps1m)
                + " / " + String.format("%.1f", tps5m)
                + " / " + String.format("%.1f", tps15m) + " (1m/5m/15m)");
        sendToSource(ctx, "RAM: " + used + "MB / " + max + "MB (" + pct + "%)");
        sendToSource(ctx, "Modules: " + FabricModuleManager.countEnabled()
                + "/" + FabricModuleManager.all().size() + " active");
    }

    private static void runModules(Object ctx, String filter) {
        Map<String, ?> mods = FabricModuleManager.all();
        // An empty map means no modules exist yet. A filter that matches nothing still prints the
        // header line.
        if (mods.isEmpty()) {
            sendToSource(ctx, "[PerformanceX] Modules not initialised yet.");
            return;
        }
        sendToSource(ctx, "Modules (" + FabricModuleManager.countEnabled()
                + "/" + mods.size() + " active):");
        // Not sorted: entries come in whatever order the map returned by FabricModuleManager.all()
        // iterates.
        for (Map.Entry<String, ?> entry : mods.entrySet()) {
            String id = entry.getKey();
            if (filter != null && !id.contains(filter.toLowerCase())) continue;
            Object m = entry.getValue();
            boolean enabled = false;
            // Any reflective failure lists the module as disabled.
            try { enabled = (boolean) m.getClass().getMethod("isEnabled").invoke(m); }
            catch (Throwable ignored) {}
            sendToSource(ctx, (enabled ? "  + " : "  - ") + id);
        }
    }

    /**
     * The module map is checked first, so an id that names both a module and an integration always
     * resolves to the module.
     */
    private static void runEnable(Object ctx, String id) {
        // Try core modules first, then integrations.
        if (FabricModuleManager.all().containsKey(id)) {
            boolean ok = FabricModuleManager.enable(id);
            // The reply depends only on the boolean from FabricModuleManager.enable.
            sendToSource(ctx, ok ? "Enabled module: " + id : "Module already enabled or not found: " + id);
        } else {
            FabricIntegrationManager im = FabricModuleManager.getIntegrationManager();
            if (im == null) { sendToSource(ctx, "Integration manager not ready."); return; }
            Object ig = im.all().get(id);
            if (ig == null) { sendToSource(ctx, "Unknown module or integration: " + id); return; }
            try {
                // Looked up with an exact FabricConfig parameter and passed the manager's current
                // config. A failed call is reported to the sender through the exception's
                // toString.
                ig.getClass().getMethod("enable", FabricConfig.class).invoke(ig, FabricModuleManager.getConfig());
                sendToSource(ctx, "Enabled integration: " + id);
            } catch (Throwable t) {
                sendToSource(ctx, "Could not enable " + id + ": " + t);
            }
        }
    }

    private static void runDisable(Object ctx, String id) {
        if (FabricModuleManager.all().containsKey(id)) {
            // Mirrors runEnable: modules first, then integrations.
            boolean ok = FabricModuleManager.disable(id);
            sendToSource(ctx, ok ? "Disabled module: " + id : "Module already disabled or not found: " + id);
        } else {
            FabricIntegrationManager im = FabricModuleManager.getIntegrationManager();
            if (im == null) { sendToSource(ctx, "Integration manager not ready."); return; }
            Object ig = im.all().get(id);
            if (ig == null) { sendToSource(ctx, "Unknown module or integration: " + id); return; }
            try {
                // Unlike enable, the integration's disable takes no arguments.
                ig.getClass().getMethod("disable").invoke(ig);
                sendToSource(ctx, "Disabled integration: " + id);
            } catch (Throwable t) {
                sendToSource(ctx, "Could not disable " + id + ": " + t);
            }
        }
    }

    // ── Proxy helpers ─────────────────────────────────────────────────────────

    @FunctionalInterface
    private interface VoidAction { void run() throws Throwable; }

    /**
     * Handler shape used by every executor built in buildCommand; it receives the CommandContext
     * as an untyped Object.
     */
    @FunctionalInterface
    private interface CtxAction  { void run(Object ctx) throws Throwable; }

    /** Create a Brigadier {@code Command} proxy that calls {@code action} on execute. */
    private static Object makeCommand(ClassLoader cl, VoidAction action) {
        try {
            Class<?> commandIface = Class.forName(
                    "com.mojang.brigadier.Command", true, cl);
            return Proxy.newProxyInstance(cl,
                    new Class<?>[]{ commandIface },
                    (proxy, method, args) -> {
                        if (method.getName().equals("run")) {
                            try { action.run(); } catch (Throwable t) {
                                LOG.warn("[PerformanceX] Command error: " + t);
                            }
                            return 1; // SINGLE_SUCCESS
                        }
                        return null;
                    });
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /** Create a Brigadier {@code Command} proxy that calls {@code action} with the CommandContext. */
    private static Object makeCommandWithCtx(ClassLoader cl, CtxAction action) {
        // The proxy is created in the supplied loader, so it implements the same Command interface
        // the dispatcher's builders expect.
        try {
            Class<?> commandIface = Class.forName(
                    "com.mojang.brigadier.Command", true, cl);
            return Proxy.newProxyInstance(cl,
                    new Class<?>[]{ commandIface },
                    (proxy, method, args) -> {
                        // Only run is handled. Its sole argument is the CommandContext, passed on
                        // to the action, or null when there is none.
                        if (method.getName().equals("run")) {
                            try {
                                action.run(args != null && args.length > 0 ? args[0] : null);
                            } catch (Throwable t) {
                                LOG.warn("[PerformanceX] Command error: " + t);
                            }
                            // Brigadier takes the int from run as the command's result. 1 is
                            // returned even when the action threw, since the error is only logged.
                            return 1;
                        }
                        // Any other method called on the proxy returns null.
                        return null;
                    });
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /** Extract a named string argument from a CommandContext proxy. */
    private static String getStringArg(Object ctx, String name) {
        // Types are resolved through the context's own class loader so the static getString lookup
        // matches the context's class.
        try {
            ClassLoader cl = ctx != null
                    ? ctx.getClass().getClassLoader()
                    : FabricCommandHandler.class.getClassLoader();
            Class<?> argType = Class.forName(
                    "com.mojang.brigadier.arguments.StringArgumentType", true, cl);
            Class<?> ctxType = Class.forName(
                    "com.mojang.brigadier.context.CommandContext", true, cl);
            Method getter = argType.getMethod("getString", ctxType, String.class);
            return (String) getter.invoke(null, ctx, name);
        } catch (Throwable t) {
            // Any reflective failure yields an empty string, which callers use as a match-all
            // filter or as the id to look up.
            return "";
        }
    }

    /** Invoke a one-arg method by name, scanning public methods then the class hierarchy. */
    private static Object invoke(Object target, String methodName,
            Class<?> paramType, Object arg) throws Throwable {
        // Public method path.
        for (Method m : target.getClass().getMethods()) {
            // Public pass: each public one-arg method with the name is tried and the first call
            // that completes is returned. A matching overload that throws, such as one rejecting
            // the argument's type, is skipped.
            if (m.getName().equals(methodName) && m.getParameterCount() == 1) {
                try { return m.invoke(target, arg); } catch (Throwable ignored) {}
            }
        }
        // Declared (non-public) fallback.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            // Declared pass, walking up the superclasses: the first match is made accessible and
            // invoked, and its exception propagates.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == 1) {
                    m.setAccessible(true);
                    return m.invoke(target, arg);
                }
            }
        }
        // No method with the name and a single parameter succeeded in the public pass or exists in
        // the declared pass.
        throw new NoSuchMethodException(methodName + " on " + target.getClass());
    }

    /**
     * Try calling no-arg methods by tried names, searching public then declared.
     * Used when obfuscated names need to be resolved against multiple fallbacks.
     */
    private static Object invokeNoArgs(Object target, String... names) {
        // Names are tried in the order given, each first as a public method and then among
        // declared methods up the hierarchy. A method that returns null looks the same to the
        // caller as one that was never found.
        for (String name : names) {
            // Public path.
            try {
                Method m = target.getClass().getMethod(name);
                return m.invoke(target);
            } catch (Throwable ignored) {}
            // Declared (non-public) fallback.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == 0) {
                        try {
                            m.setAccessible(true);
                            return m.invoke(target);
                        } catch (Throwable ignored) {}
                    }
                }
            }
        }
        return null;
    }

    private static Method findRegisterMethod(Class<?> eventClass)
            throws NoSuchMethodException {
        // Walks from the runtime class up through its superclasses and returns the first declared
        // one-arg register method; interfaces are not searched.
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("register") && m.getParameterCount() == 1) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException("register(1-arg) not found on " + eventClass);
    }

    /** True when the command source has operator permission level 2 (Yarn, then Mojang names). */
    private static boolean isOperator(Object source) {
        // The first name that resolves decides the answer. If neither exists, the call fails or
        // source is null, the source counts as a non-operator.
        for (String name : new String[]{"hasPermissionLevel", "hasPermission"}) {
            try {
                return (boolean) source.getClass().getMethod(name, int.class).invoke(source, 2);
            } catch (Throwable ignored) {}
        }
        return false;
    }

    private static void sendToSource(Object ctx, String text) {
        // Without a context the text goes to the log.
        if (ctx == null) { LOG.info("[PX] " + text); return; }
        try {
            // getSource on the CommandContext gives the command source that receives the reply.
            Object source = ctx.getClass().getMethod("getSource").invoke(ctx);
            if (source == null) { LOG.info("[PX] " + text); return; }

            // Build the message component ONCE, shared by all candidate paths.
            Object component = null;
            try {
                // Text.literal is tried first, then the LiteralText constructor. If neither class
                // can be used, the text is logged instead.
                component = Class.forName("net.minecraft.text.Text")
                        .getMethod("literal", String.class).invoke(null, text);
            } catch (Throwable ignored) {}
            if (component == null) {
                try {
                    component = Class.forName("net.minecraft.text.LiteralText")
                            .getConstructor(String.class).newInstance(text);
                } catch (Throwable ignored) {}
            }
            if (component == null) { LOG.info("[PX] " + text); return; }
            final Object msg = component;  // captured for lambda use
            // Path 1: sendFeedback(Supplier, boolean).
            // Pass a Supplier since the param may be Supplier, not Text.
            for (Method m : source.getClass().getMethods()) {
                if (m.getName().contains("sendFeedback") && m.getParameterCount() == 2) {
                    try {
                        m.invoke(source, (Supplier<Object>) () -> msg, false);
                        return;
                    } catch (Throwable ignored) {}
                }
            }

            // Path 2: sendFeedback(Text, boolean).
            for (Method m : source.getClass().getMethods()) {
                if (m.getName().contains("sendFeedback") && m.getParameterCount() == 2) {
                    try { m.invoke(source, msg, false); return; } catch (Throwable ignored) {}
                }
            }

            // Path 3: sendMessage(msg) fallback.
            for (Method m : source.getClass().getMethods()) {
                // Last reflective attempt: any public one-arg method whose name contains
                // sendMessage, given the component.
                if (m.getName().contains("sendMessage") && m.getParameterCount() == 1) {
                    try { m.invoke(source, msg); return; } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        // Last resort: console log.
        LOG.info("[PX] " + text);
    }

    private static String getVersion() {
        try {
            // Get the PerformanceX mod container.
            Object loader = Class.forName("net.fabricmc.loader.api.FabricLoader")
                    .getMethod("getInstance").invoke(null);
            // getModContainer returns an Optional. If the container is absent, get() throws and
            // the method answers "unknown", as it does when the Fabric loader classes are missing.
            Object container = loader.getClass().getMethod("getModContainer", String.class)
                    .invoke(loader, "performancex");
            Object mod = container.getClass().getMethod("get").invoke(container);
            Object metadata = mod.getClass().getMethod("getMetadata").invoke(mod);
            Object version = metadata.getClass().getMethod("getVersion").invoke(metadata);
            return (String) version.getClass().getMethod("getFriendlyString").invoke(version);
        } catch (Throwable t) { return "unknown"; }
    }
}
