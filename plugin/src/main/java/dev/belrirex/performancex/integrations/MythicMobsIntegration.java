/*
 * Connects a third-party mob plugin, reached only through reflection, to the despawn and webhook
 * features. onEnable reads the config lists, then caches reflective handles, trying the newer API
 * packages first and then the older ones. With those handles it hooks spawn and death events and
 * registers a type resolver with the mob-despawn module's matcher. Every public query looks up the
 * entity's active mob by UUID, unwraps the returned Optional, and reads its internal type name or
 * its boss-bar flag. Any reflective failure gives null or false instead of an exception. onDisable
 * undoes the registrations and clears the handles.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;
import dev.belrirex.performancex.modules.mobdespawn.MobTypeKey;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

public final class MythicMobsIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "mythicmobs";

    /**
     * Receiver for getActiveMob, set by reflectApi from whichever API path loaded.
     */
    private Object mobManager;
    /**
     * Returns an Optional of the active mob for a UUID; null before enable and after disable,
     * which the query methods check to return early.
     */
    private Method getActiveMob;
    private Method optIsPresent;
    private Method optGet;
    private Method getType;
    private Method getInternalName;
    /**
     * May stay null when the active-mob class has no such method, and then no mob is ever treated
     * as a boss.
     */
    private Method hasBossBar;

    /**
     * Gates both the spawn and the death webhook handlers.
     */
    private boolean webhookBossEvents = true;

    /**
     * When true, shouldSkip protects only bosses among types that neither list names.
     */
    private boolean bossOnlySkip = false;
    private Set<String> alwaysSkipMobTypes = Collections.emptySet();
    private Set<String> alwaysClearMobTypes = Collections.emptySet();

    /**
     * Kept so removeTypeResolver can unregister the same instance it registered.
     */
    private Function<Entity, MobTypeKey> typeResolver;

    public MythicMobsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MythicMobs"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {

        this.webhookBossEvents   = getConfig().getBoolean("webhook_boss_events", true);
        this.bossOnlySkip        = getConfig().getBoolean("boss_only_skip", false);
        List<String> skip        = getConfig().getStringList("always_skip_mob_types");
        // Entries are lowercased so they match the lowercased type names that shouldSkip
        // compares them against.
        this.alwaysSkipMobTypes  = skip.isEmpty() ? Collections.emptySet() : lowerSet(skip);
        List<String> clearList   = getConfig().getStringList("always_clear_mob_types");
        this.alwaysClearMobTypes = clearList.isEmpty() ? Collections.emptySet() : lowerSet(clearList);

        // Must run before the two calls below, because the event handlers and the resolver use the
        // cached Method fields; if it throws, neither is installed.
        reflectApi();
        registerEventListeners();
        installTypeResolver();
        plugin.getLogger().info("[MythicMobs] Integration active — mob type keys: mythicmobs:<InternalName>");
    }

    @Override protected void onDisable() throws Exception {

        // Removes the dynamic event registrations, since each was made with this object as the
        // listener.
        HandlerList.unregisterAll(this);
        removeTypeResolver();

        // Clearing getActiveMob makes getMobTypeName and isBoss return null or false immediately.
        this.mobManager     = null;
        this.getActiveMob   = null;
        this.optIsPresent   = null;
        this.optGet         = null;
        this.getType        = null;
        this.getInternalName = null;
        this.hasBossBar     = null;
    }

    /**
     * Lowercases with the default locale, and duplicates collapse: ["Boss", "boss"] becomes
     * {"boss"}.
     */
    private static Set<String> lowerSet(List<String> list) {
        Set<String> out = new HashSet<>();
        for (String s : list) out.add(s.toLowerCase());
        return out;
    }

    private void reflectApi() throws Exception {
        try {

            // Newer path: a static provider, then its mob manager; getActiveMob is looked up on
            // the MobManager interface.
            Class<?> providerCls = Class.forName("io.lumine.mythic.api.MythicProvider");
            Object provider     = providerCls.getMethod("get").invoke(null);
            Class<?> mobManCls  = Class.forName("io.lumine.mythic.api.mobs.MobManager");
            this.mobManager     = provider.getClass().getMethod("getMobManager").invoke(provider);
            this.getActiveMob   = mobManCls.getMethod("getActiveMob", UUID.class);
        } catch (Throwable modern) {
            try {

                Class<?> mmCls = Class.forName("io.lumine.xikage.mythicmobs.MythicMobs");
                Object mmInst  = mmCls.getMethod("inst").invoke(null);
                this.mobManager = mmCls.getMethod("getMobManager").invoke(mmInst);
                // On the older path the method is looked up on the manager's runtime class, not on
                // an interface.
                this.getActiveMob = mobManager.getClass().getMethod("getActiveMob", UUID.class);
            } catch (Throwable legacy) {
                // Only the older path's failure message is reported.
                throw new Exception("Could not reflect MythicMobs API (tried modern + legacy): "
                        + legacy.getMessage());
            }
        }

        // Optional is known at compile time, but its methods are invoked reflectively like the
        // others.
        Class<?> OPT = Optional.class;
        this.optIsPresent = OPT.getMethod("isPresent");
        this.optGet       = OPT.getMethod("get");

        Class<?> activeMobCls = null;
        for (String fqn : new String[]{
                "io.lumine.mythic.api.mobs.ActiveMob",
                "io.lumine.xikage.mythicmobs.mobs.ActiveMob"}) {
            // The first class name that loads wins, and the break stops the search.
            try { activeMobCls = Class.forName(fqn); break; } catch (ClassNotFoundException ignored) {}
        }
        if (activeMobCls == null) throw new Exception("Cannot find ActiveMob class");
        this.getType    = activeMobCls.getMethod("getType");
        // Optional handle; a missing method leaves boss detection off instead of failing enable.
        try { this.hasBossBar = activeMobCls.getMethod("hasBossBar"); }
        catch (Throwable ignored) { this.hasBossBar = null; }

        Class<?> mythicMobCls = null;
        for (String fqn : new String[]{
                "io.lumine.mythic.api.mobs.MythicMob",
                "io.lumine.xikage.mythicmobs.mobs.MythicMob"}) {
            try { mythicMobCls = Class.forName(fqn); break; } catch (ClassNotFoundException ignored) {}
        }
        if (mythicMobCls == null) throw new Exception("Cannot find MythicMob class");
        // Required: a missing method throws out of reflectApi and fails enable.
        this.getInternalName = mythicMobCls.getMethod("getInternalName");
    }

    @SuppressWarnings("unchecked")

    private void registerEventListeners() {
        for (String fqn : new String[]{
                "io.lumine.mythic.bukkit.events.MythicMobSpawnEvent",
                "io.lumine.xikage.mythicmobs.api.bukkit.events.MythicMobSpawnEvent"}) {
            try {
                Class<? extends Event> evtCls = (Class<? extends Event>) Class.forName(fqn);
                EventExecutor exec = new EventExecutor() {
                    @Override public void execute(Listener l, Event e) {
                        onMobSpawn(e);
                    }
                };
                plugin.getServer().getPluginManager()
                        .registerEvent(evtCls, this, EventPriority.MONITOR, exec, plugin, true);
                break;
            } catch (Throwable ignored) {}
        }

        for (String fqn : new String[]{
                "io.lumine.mythic.bukkit.events.MythicMobDeathEvent",
                "io.lumine.xikage.mythicmobs.api.bukkit.events.MythicMobDeathEvent"}) {
            try {
                Class<? extends Event> evtCls = (Class<? extends Event>) Class.forName(fqn);
                EventExecutor exec = new EventExecutor() {
                    @Override public void execute(Listener l, Event e) {
                        onMobDeath(e);
                    }
                };
                plugin.getServer().getPluginManager()
                        .registerEvent(evtCls, this, EventPriority.MONITOR, exec, plugin, true);
                break;
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Reads the mob from the event through a reflective getMob and fires a webhook only for
     * bosses. Errors are swallowed so event dispatch is never interrupted.
     */
    private void onMobSpawn(Event event) {
        if (!webhookBossEvents) return;
        try {
            Object activeMob = event.getClass().getMethod("getMob").invoke(event);
            if (activeMob == null) return;
            String typeName = getTypeName(activeMob);
            boolean boss    = isActiveMobBoss(activeMob);
            if (boss) {
                plugin.fireWebhook("mythicmobs_boss_spawn",
                        "mob_type", typeName, "boss", "true");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Same as onMobSpawn, but for deaths and with its own webhook name.
     */
    private void onMobDeath(Event event) {
        if (!webhookBossEvents) return;
        try {
            Object activeMob = event.getClass().getMethod("getMob").invoke(event);
            if (activeMob == null) return;
            String typeName = getTypeName(activeMob);
            boolean boss    = isActiveMobBoss(activeMob);
            if (boss) {
                plugin.fireWebhook("mythicmobs_boss_death",
                        "mob_type", typeName, "boss", "true");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * With no mob-despawn module the resolver stays null, so removeTypeResolver later does
     * nothing. The resolver returns null for entities the mob plugin does not track. Example:
     * internal name "FireDragon" gives the key mythicmobs:firedragon.
     */
    private void installTypeResolver() {
        MobDespawnModule mod = despawnModule();
        if (mod == null) return;
        this.typeResolver = new Function<Entity, MobTypeKey>() {
            @Override public MobTypeKey apply(Entity e) {
                String name = MythicMobsIntegration.this.getMobTypeName(e);
                if (name == null) return null;
                return new MobTypeKey("mythicmobs", name.toLowerCase());
            }
        };
        mod.matcher().register(typeResolver);
    }

    private void removeTypeResolver() {
        if (typeResolver == null) return;
        MobDespawnModule mod = despawnModule();
        if (mod != null) mod.matcher().unregister(typeResolver);
        this.typeResolver = null;
    }

    /**
     * Looks up the module under the key "mob-despawn"; returns null when it is absent or of
     * another type.
     */
    private MobDespawnModule despawnModule() {
        Object m = plugin.moduleManager().all().get("mob-despawn");
        return (m instanceof MobDespawnModule) ? (MobDespawnModule)m : null;
    }

    public boolean isMythicMob(Entity entity) {
        return getMobTypeName(entity) != null;
    }

    /**
     * Returns the internal name in its original case. Returns null for a null entity, before
     * enable, when the Optional is empty, or on any reflective failure.
     */
    public String getMobTypeName(Entity entity) {
        if (entity == null || getActiveMob == null) return null;
        try {
            Object optional = getActiveMob.invoke(mobManager, entity.getUniqueId());
            if (optional == null) return null;
            boolean present = (Boolean)optIsPresent.invoke(optional);
            if (!present) return null;
            Object activeMob = optGet.invoke(optional);
            return getTypeName(activeMob);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Returns a {@link MobTypeKey} with namespace {@code mythicmobs}, or null. */
    public MobTypeKey resolveTypeKey(Entity entity) {
        // Builds the same lowercased key as the registered resolver.
        String name = getMobTypeName(entity);
        if (name == null) return null;
        return new MobTypeKey("mythicmobs", name.toLowerCase());
    }

    /**
     * Repeats the UUID lookup rather than reusing getMobTypeName, because it needs the active mob
     * itself.
     */
    public boolean isBoss(Entity entity) {
        if (entity == null || getActiveMob == null) return false;
        try {
            Object optional = getActiveMob.invoke(mobManager, entity.getUniqueId());
            if (optional == null) return false;
            if (!(Boolean)optIsPresent.invoke(optional)) return false;
            Object activeMob = optGet.invoke(optional);
            return isActiveMobBoss(activeMob);
        } catch (Throwable t) { return false; }
    }

    /**
     * Precedence is clear list, then skip list, then bossOnlySkip. Example: a "Dragon" type listed
     * in both lists gives false; an unlisted type gives isBoss when bossOnlySkip is on, otherwise
     * true. Entities the mob plugin does not track are never skipped.
     */
    public boolean shouldSkip(Entity entity) {
        String typeName = getMobTypeName(entity);
        if (typeName == null) return false;
        String lower = typeName.toLowerCase();
        if (!alwaysClearMobTypes.isEmpty() && alwaysClearMobTypes.contains(lower)) return false;
        if (!alwaysSkipMobTypes.isEmpty() && alwaysSkipMobTypes.contains(lower)) return true;
        // Looks the entity up a second time through isBoss.
        if (bossOnlySkip) return isBoss(entity);
        return true;
    }

    private String getTypeName(Object activeMob) {
        try {
            Object mythicMob = getType.invoke(activeMob);
            if (mythicMob == null) return null;
            Object name = getInternalName.invoke(mythicMob);
            // A non-String name is treated as no name.
            return name instanceof String ? (String)name : null;
        } catch (Throwable t) { return null; }
    }

    private boolean isActiveMobBoss(Object activeMob) {
        if (hasBossBar == null) return false;
        try {
            Object result = hasBossBar.invoke(activeMob);
            // A null or non-Boolean result counts as not a boss.
            return result instanceof Boolean && (Boolean)result;
        } catch (Throwable t) { return false; }
    }
}
