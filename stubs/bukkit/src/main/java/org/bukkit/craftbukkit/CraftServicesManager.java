// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Services registered by plug-ins, best priority first. */
public final class CraftServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    /**
     * No ServiceRegisterEvent is fired here, nor a ServiceUnregisterEvent in unregisterAll, unlike
     * Bukkit's services manager.
     */
    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        synchronized (list) {
            list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            Collections.sort(list);
        }
    }

    @Override public void unregisterAll(Plugin plugin) {
        for (List<RegisteredServiceProvider<?>> list : providers.values()) synchronized (list) { list.removeIf(r -> r.getPlugin() == plugin); }
    }

    @Override public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }

    @SuppressWarnings("unchecked")
    @Override public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list == null) return null;
        synchronized (list) { return list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0); }
    }

    @SuppressWarnings("unchecked")
    @Override public <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> out = new ArrayList<>();
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list != null) synchronized (list) { for (RegisteredServiceProvider<?> r : list) out.add((RegisteredServiceProvider<T>) r); }
        return out;
    }

    @Override public <T> boolean isProvidedFor(Class<T> service) { return getRegistration(service) != null; }
}
