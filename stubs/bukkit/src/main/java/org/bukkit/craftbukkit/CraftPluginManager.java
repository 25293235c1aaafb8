// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/** Plug-ins by name, their plugin.yml commands and permissions, and event delivery by priority. */
public final class CraftPluginManager implements PluginManager, JavaPlugin.CommandLookup {
    private final Server server;
    private final SimpleCommandMap commandMap;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new LinkedHashMap<>();

    CraftPluginManager(Server server, SimpleCommandMap commandMap) { this.server = server; this.commandMap = commandMap; }

    /** Adds a loaded plug-in: registers its plugin.yml commands (as the server does on load) and permission defaults. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> v = e.getValue();
            if (v.get("description") != null) command.setDescription(v.get("description").toString());
            if (v.get("usage") != null) command.setUsage(v.get("usage").toString());
            if (v.get("permission") != null) command.setPermission(v.get("permission").toString());
            if (v.get("permission-message") != null) command.setPermissionMessage(v.get("permission-message").toString());
            Object aliases = v.get("aliases");
            List<String> list = new ArrayList<>();
            if (aliases instanceof List) for (Object a : (List<?>) aliases) list.add(a.toString());
            else if (aliases != null) list.add(aliases.toString());
            command.setAliases(list);
            commandMap.register(plugin.getDescription().getName(), command);
        }
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getPermissionEntries().entrySet()) {
            Object def = e.getValue().get("default");
            permissionDefaults.put(e.getKey().toLowerCase(Locale.ROOT), def == null ? "op" : def);
        }
    }

    /** The plugin.yml default of a permission: "true", "false", "op", "not op"; null when no plug-in declares it. */
    public String permissionDefault(String node) {
        Object d = permissionDefaults.get(node.toLowerCase(Locale.ROOT));
        return d == null ? null : d.toString().toLowerCase(Locale.ROOT);
    }

    @Override public Command pluginCommand(Plugin plugin, String name) {
        Command c = commandMap.getCommand(name);
        // The prefixed name is tried only when the plain name finds nothing, and the name is not
        // lower-cased; Bukkit's JavaPlugin.getCommand lower-cases it and also retries with the
        // prefix when the plain match belongs to another plug-in.
        if (c == null) c = commandMap.getCommand(plugin.getDescription().getName().toLowerCase(Locale.ROOT) + ":" + name);
        return c instanceof PluginCommand && ((PluginCommand) c).getPlugin() == plugin ? c : null;
    }

    /**
     * The case-insensitive fallback goes beyond Bukkit's SimplePluginManager, which looks a
     * plug-in up by its exact name only.
     */
    @Override public Plugin getPlugin(String name) {
        Plugin p = plugins.get(name);
        if (p != null) return p;
        for (Plugin q : plugins.values()) if (q.getName().equalsIgnoreCase(name)) return q;
        return null;
    }

    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    @Override public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

    @Override public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            if (plugin instanceof JavaPlugin) JavaPluginLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
    }

    @Override public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            if (plugin instanceof JavaPlugin) JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        // Bukkit's disablePlugin also unregisters the plug-in's incoming and outgoing messaging
        // channels, which this stub does not touch.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override public void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) disablePlugin(list.get(i));
    }

    @Override public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        if (!event.isAsynchronous() && !server.isPrimaryThread()) throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        for (RegisteredListener r : HandlerList.handlersFor(event)) {
            if (!r.getPlugin().isEnabled()) continue;
            try {
                r.callEvent(event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here; this stub throws IllegalStateException,
        // so code catching the former misses it.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        List<Method> methods = new ArrayList<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) if (!methods.contains(m)) methods.add(m);
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isInstance(event)) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            HandlerList.register(new RegisteredListener(listener, eventClass, executor, eh.priority(), plugin, eh.ignoreCancelled()));
        }
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // As in registerEvents, Bukkit throws IllegalPluginAccessException at this point rather
        // than IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        HandlerList.register(new RegisteredListener(listener, event, executor, priority, plugin, ignoreCancelled));
    }
}
