/*
 * Hooks this mod into the Fabric server start and stop events without compiling against
 * fabric-api. Each event field and callback interface is looked up by name, and a dynamic proxy
 * implementing that interface forwards the matching call to FabricModuleManager. invokeRegister
 * then attaches the proxy to the event. register attaches the start hook before the stop hook
 * under one catch, so a failure is logged as a warning instead of breaking mod load.
 */
package dev.belrirex.performancex.fabric;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Logger;

/**
 * Registers Fabric lifecycle callbacks (SERVER_STARTED / SERVER_STOPPING).
 *
 * fabric-api is reached only through reflection and dynamic proxies, so this
 * class loads even when fabric-api is absent.
 */
public final class FabricLifecycleHook {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");
    private static final String SLEC = "net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents";

    private FabricLifecycleHook() {}

    public static void register() {
        try {
            registerStartHook();
            registerStopHook();
            LOGGER.info("[PerformanceX] Fabric lifecycle hooks registered.");
        } catch (Throwable t) {
            LOGGER.warning("[PerformanceX] Could not register lifecycle hooks (fabric-api missing?): "
                    + t.getMessage());
            LOGGER.warning("[PerformanceX] Performance modules require fabric-api — they will not start.");
        }
    }

    private static void registerStartHook() throws Exception {
        Class<?> slec = Class.forName(
                "net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents");
        // SERVER_STARTED is a static field, so it is read with a null receiver.
        Object event = slec.getField("SERVER_STARTED").get(null);

        Class<?> cb = Class.forName(
                "net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents$ServerStarted");
        // The proxy is defined in the callback interface's own class loader so that loader can
        // resolve the interface.
        Object proxy = Proxy.newProxyInstance(
                cb.getClassLoader(), new Class[]{cb},
                (instance, method, args) -> {
                    // Only the one-argument start callback is forwarded; its argument is the
                    // server object that onServerStart stores.
                    if ("onServerStarted".equals(method.getName())
                            && args != null && args.length == 1) {
                        FabricModuleManager.onServerStart(args[0]);
                    }
                    return null;
                });

        invokeRegister(event, proxy);
    }

    private static void registerStopHook() throws Exception {
        Class<?> slec = Class.forName(
                "net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents");
        Object event = slec.getField("SERVER_STOPPING").get(null);

        Class<?> cb = Class.forName(
                "net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents$ServerStopping");
        Object proxy = Proxy.newProxyInstance(
                cb.getClassLoader(), new Class[]{cb},
                (instance, method, args) -> {
                    if ("onServerStopping".equals(method.getName())) {
                        FabricModuleManager.onServerStop();
                    }
                    return null;
                });

        invokeRegister(event, proxy);
    }

    /** Finds a one-argument register method on the Event instance by scanning its public methods. */
    private static void invokeRegister(Object event, Object proxy) throws Exception {
        // getMethods lists the public methods of the event's runtime class, inherited ones
        // included. The first method named register with one parameter receives the proxy, and the
        // early return attaches it only once.
        for (Method m : event.getClass().getMethods()) {
            if ("register".equals(m.getName()) && m.getParameterCount() == 1) {
                m.invoke(event, proxy);
                return;
            }
        }
        // This exception reaches register's catch, which logs it.
        throw new NoSuchMethodException("register not found on Event: " + event.getClass());
    }
}
