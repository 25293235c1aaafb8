/*
 * Gives game modules a shared enable/disable lifecycle and a set of static accessors for levels,
 * entities, item stacks and blocks. Most accessors call the game method directly first. If that
 * throws anything, including linkage errors, they search by reflection for a matching public
 * method or declared field under the official name or an alternate name. Failing that, they return
 * a neutral default such as false, 0, null, an empty list, AIR, EMPTY or MISC. Subclasses supply
 * onEnable and onDisable, and the private enabled flag is changed only by enable and disable. The
 * scheduler and config are handed to subclasses unchanged.
 */
package dev.belrirex.performancex.forge.legacy;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base module whose helpers call game methods directly and fall back to
 * reflection (official or SRG names) when the direct call fails.
 */
public abstract class LegacyForgeAbstractModule implements dev.belrirex.performancex.core.module.Module {


    /**
     * Shared by every subclass through the single "PerformanceX" logger name; enable and disable
     * write their one-line status messages here.
     */
    protected static final Logger LOGGER = LogManager.getLogger("PerformanceX");


    /**
     * Stored for subclasses only; no method in this class reads the scheduler or the config.
     */
    protected final LegacyForgeScheduler scheduler;
    protected final LegacyForgeConfig    config;
    /**
     * Declared volatile so a call to isEnabled on another thread sees the latest value written by
     * enable or disable.
     */
    private   volatile boolean           enabled;


    /**
     * Takes both collaborators as given, with no null checks, so subclasses see exactly what the
     * caller passed.
     */
    protected LegacyForgeAbstractModule(LegacyForgeScheduler scheduler,
                                         LegacyForgeConfig   config) {
        this.scheduler = scheduler;
        this.config    = config;
    }


    @Override
    public final void enable() {
        // A second enable while already enabled returns at once, so onEnable runs at most once per
        // enabled period.
        if (this.enabled) return;
        try {
            this.onEnable();
            // The flag is set only after onEnable returns normally, so an onEnable that throws
            // leaves the module reported as disabled.
            this.enabled = true;
            LOGGER.info("  + {}", this.displayName());
        } catch (Throwable t) {
            // Only the throwable's message is logged, not its stack trace, so a failure with a
            // null message shows as "null".
            LOGGER.error("  x {} failed to enable: {}", this.displayName(), t.getMessage());
            // onDisable runs here to undo whatever onEnable set up before it threw. Its own errors
            // are dropped so the enable failure is the only log line. The flag stays false, so a
            // later enable call tries again.
            try { this.onDisable(); } catch (Throwable ignored) {}
        }
    }

    @Override
    public final void disable() {
        // Disabling a module that is not enabled does nothing, and that includes one whose enable
        // failed.
        if (!this.enabled) return;
        try {
            this.onDisable();
        } catch (Throwable t) {
            LOGGER.error("  x {} error during disable: {}", this.displayName(), t.getMessage());
        } finally {
            // Clearing the flag in finally means the module reports disabled even when onDisable
            // throws, so a later enable is not blocked.
            this.enabled = false;
        }
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }


    /**
     * Called only from enable. It may throw, and because enable then calls onDisable, any partial
     * setup left behind must be something onDisable can tear down.
     */
    protected abstract void onEnable() throws Exception;

    /**
     * Called both from disable and from enable's failure path, so it must cope with state left by
     * a partial onEnable as well as a full one.
     */
    protected abstract void onDisable() throws Exception;


    /**
     * Returns the dimension's resource location as a string via the direct chain. On any failure
     * it falls back to the reflective search below and returns "unknown" if that finds nothing.
     */
    protected static String getDimensionId(Level level) {
        try {
            return level.dimension().location().toString();
        } catch (Throwable t) {
            try {
                // getMethods() returns methods in no guaranteed order, so the first method whose
                // return type name contains "ResourceKey" is taken. Then the zero-arg location()
                // method (m_135782_ under SRG names) on that key returning a "ResourceLocation"
                // type is used. Any miss gives "unknown".
                for (java.lang.reflect.Method m : level.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && !m.getName().equals("getClass")
                            && m.getReturnType().getName().contains("ResourceKey")) {
                        Object key = m.invoke(level);
                        if (key != null) {
                            for (java.lang.reflect.Method lm : key.getClass().getMethods()) {
                                if (lm.getParameterCount() == 0
                                        && (lm.getName().equals("location") || lm.getName().equals("m_135782_"))
                                        && lm.getReturnType().getName().contains("ResourceLocation")) {
                                    // The first location method that matches wins, and its result
                                    // is turned into a string the same way as the direct path.
                                    return lm.invoke(key).toString();
                                }
                            }
                        }
                    }
                }
                // Reached when no ResourceKey-returning method matched or every one returned null.
                return "unknown";
            } catch (Throwable t2) {
                return "unknown";
            }
        }
    }

    /**
     * Returns the client-side flag from the direct call. The fallback tries a boolean field by
     * name, and false is the answer whenever nothing can be read.
     */
    protected static boolean isLevelClientSide(Level level) {
        try {
            return level.isClientSide();
        } catch (Throwable t) {
            try {
                java.lang.reflect.Method[] methods = level.getClass().getMethods();
                for (java.lang.reflect.Method m : methods) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType() == boolean.class
                            && (m.getName().equals("isClientSide") || m.getName().startsWith("m_"))) {
                        break;
                    }
                }
                // Names are tried in order. The first field found with boolean type is read, and a
                // same-named field of another type moves on to the next name.
                for (String fieldName : new String[]{ "isClientSide", "f_46526_" }) {
                    java.lang.reflect.Field field = findField(level.getClass(), fieldName);
                    if (field != null && field.getType() == boolean.class) {
                        // setAccessible is needed because findField uses getDeclaredField, which
                        // can return a non-public field.
                        field.setAccessible(true);
                        return field.getBoolean(level);
                    }
                }
                return false;
            } catch (Throwable t2) {
                return false;
            }
        }
    }

    /**
     * The fallback returns the result of the first public no-arg method whose return type is Level
     * or a subclass. It returns null when none matches or the call fails, so callers must handle
     * null.
     */
    protected static Level entityGetLevel(Entity entity) {
        try {
            return entity.level();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && Level.class.isAssignableFrom(m.getReturnType())) {
                        return (Level) m.invoke(entity);
                    }
                }
                return null;
            } catch (Throwable t2) {
                return null;
            }
        }
    }


    /**
     * The fallback looks the field up on Vec3i, which BlockPos extends, and on Vec3i's
     * superclasses. A return of 0 when both names fail cannot be told apart from a real zero
     * coordinate.
     */
    protected static int getPosX(BlockPos pos) {
        try { return pos.getX(); } catch (Throwable t) {
            for (String n : new String[]{ "x", "f_122354_" }) {
                try {
                    java.lang.reflect.Field field = findField(Vec3i.class, n);
                    if (field != null) { field.setAccessible(true); return field.getInt(pos); }
                } catch (Throwable ignored) {}
            }
            return 0;
        }
    }

    /**
     * Same scheme as getPosX for the Y axis, with 0 when both names fail.
     */
    protected static int getPosY(BlockPos pos) {
        try { return pos.getY(); } catch (Throwable t) {
            for (String n : new String[]{ "y", "f_122355_" }) {
                try {
                    java.lang.reflect.Field field = findField(Vec3i.class, n);
                    if (field != null) { field.setAccessible(true); return field.getInt(pos); }
                } catch (Throwable ignored) {}
            }
            return 0;
        }
    }

    /**
     * Same scheme as getPosX for the Z axis, with 0 when both names fail.
     */
    protected static int getPosZ(BlockPos pos) {
        try { return pos.getZ(); } catch (Throwable t) {
            for (String n : new String[]{ "z", "f_122356_" }) {
                try {
                    java.lang.reflect.Field field = findField(Vec3i.class, n);
                    if (field != null) { field.setAccessible(true); return field.getInt(pos); }
                } catch (Throwable ignored) {}
            }
            return 0;
        }
    }


    /**
     * The fallback searches the entity's runtime class and its superclasses for each name. If the
     * nearest field with that name is not a double, it moves to the next name rather than
     * searching higher, and it returns 0.0 when both miss.
     */
    protected static double getEntityX(Entity entity) {
        try { return entity.getX(); } catch (Throwable t) {
            for (String n : new String[]{ "x", "f_20169_" }) {
                try {
                    java.lang.reflect.Field field = findField(entity.getClass(), n);
                    if (field != null && field.getType() == double.class) {
                        field.setAccessible(true);
                        return field.getDouble(entity);
                    }
                } catch (Throwable e) {}
            }
            return 0.0;
        }
    }

    /**
     * Mirrors getEntityX for Y: same search order, double-type check and 0.0 default.
     */
    protected static double getEntityY(Entity entity) {
        try { return entity.getY(); } catch (Throwable t) {
            for (String n : new String[]{ "y", "f_20170_" }) {
                try {
                    java.lang.reflect.Field field = findField(entity.getClass(), n);
                    if (field != null && field.getType() == double.class) {
                        field.setAccessible(true);
                        return field.getDouble(entity);
                    }
                } catch (Throwable e) {}
            }
            return 0.0;
        }
    }

    /**
     * Mirrors getEntityX for Z: same search order, double-type check and 0.0 default.
     */
    protected static double getEntityZ(Entity entity) {
        try { return entity.getZ(); } catch (Throwable t) {
            for (String n : new String[]{ "z", "f_20171_" }) {
                try {
                    java.lang.reflect.Field field = findField(entity.getClass(), n);
                    if (field != null && field.getType() == double.class) {
                        field.setAccessible(true);
                        return field.getDouble(entity);
                    }
                } catch (Throwable e) {}
            }
            return 0.0;
        }
    }

    /**
     * The first fallback treats a non-null removal-reason field as removed. The second calls a
     * public isRemoved by reflection. False is returned when both fail, so an unreadable entity
     * counts as still present.
     */
    protected static boolean isEntityRemoved(Entity entity) {
        try { return entity.isRemoved(); } catch (Throwable t) {
            for (String n : new String[]{ "removalReason", "f_19832_" }) {
                try {
                    java.lang.reflect.Field field = findField(entity.getClass(), n);
                    if (field != null) {
                        field.setAccessible(true);
                        return field.get(entity) != null;
                    }
                } catch (Throwable e) {}
            }
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType() == boolean.class
                            && m.getName().equals("isRemoved")) {
                        return (Boolean) m.invoke(entity);
                    }
                }
                return false;
            } catch (Throwable ignored) {}
            return false;
        }
    }

    /**
     * Tries three ways in order: the direct discard, then a public no-arg void discard found by
     * reflection, then kill. It returns silently if all three fail, so callers get no signal that
     * the entity stayed.
     */
    protected static void discardEntity(Entity entity) {
        try {
            entity.discard();
            return;
        } catch (Throwable t) {}
        try {
            for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && m.getReturnType() == void.class
                        && m.getName().equals("discard")) {
                    m.invoke(entity);
                    return;
                }
            }
        } catch (Throwable t2) {}
        // Reached only when the direct call threw and the reflective search found no discard or
        // its invocation threw.
        try { entity.kill(); } catch (Throwable ignored) {}
    }

    /**
     * Returns false when neither the direct call nor a public boolean hasCustomName can be used,
     * so unknown entities count as unnamed.
     */
    protected static boolean entityHasCustomName(Entity entity) {
        try { return entity.hasCustomName(); } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0 && m.getReturnType() == boolean.class
                            && m.getName().equals("hasCustomName")) {
                        return (Boolean) m.invoke(entity);
                    }
                }
            } catch (Throwable ignored) {}
            return false;
        }
    }

    /**
     * Returns false when neither path works, so an unreadable entity counts as not riding
     * anything.
     */
    protected static boolean entityIsPassenger(Entity entity) {
        try { return entity.isPassenger(); } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0 && m.getReturnType() == boolean.class
                            && m.getName().equals("isPassenger")) {
                        return (Boolean) m.invoke(entity);
                    }
                }
            } catch (Throwable ignored) {}
            return false;
        }
    }

    /**
     * The direct call is possible only for Mob instances. Other entities, and Mobs whose call
     * throws, go to the reflective search for any public boolean isLeashed on the runtime class.
     */
    protected static boolean entityIsLeashed(Entity entity) {
        if (entity instanceof Mob) {
            try { return ((Mob) entity).isLeashed(); } catch (Throwable t) {}
        }
        try {
            for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && m.getReturnType() == boolean.class
                        && m.getName().equals("isLeashed")) {
                    return (Boolean) m.invoke(entity);
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Uses reflection alone, so only entities whose runtime class exposes a public no-arg boolean
     * isTame can report true; all others give false.
     */
    protected static boolean entityIsTame(Entity entity) {
        try {
            for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && m.getReturnType() == boolean.class
                        && m.getName().equals("isTame")) {
                    return (Boolean) m.invoke(entity);
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }


    /**
     * The direct path returns whatever list getPassengers gives. The fallback casts the reflective
     * result without checking its elements, and the last resort is Collections.emptyList, which is
     * immutable, so callers should not modify the result.
     */
    @SuppressWarnings("unchecked")
    protected static List<Entity> entityGetPassengers(Entity entity) {
        try {
            return entity.getPassengers();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0 && List.class.isAssignableFrom(m.getReturnType())
                            && m.getName().equals("getPassengers")) {
                        Object obj = m.invoke(entity);
                        if (obj instanceof List) return (List<Entity>) obj;
                    }
                }
            } catch (Throwable ignored) {}
            return Collections.emptyList();
        }
    }

    /**
     * The reflective match requires the return type to be exactly Entity, not a subclass. A null
     * result means no vehicle or no usable method.
     */
    protected static Entity entityGetVehicle(Entity entity) {
        try {
            return entity.getVehicle();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0 && m.getReturnType() == Entity.class
                            && m.getName().equals("getVehicle")) {
                        return (Entity) m.invoke(entity);
                    }
                }
                return null;
            } catch (Throwable t2) {
                return null;
            }
        }
    }

    /**
     * Reads the public field directly. The fallback reads an int field found by either name in the
     * class hierarchy and returns 0 if neither is usable.
     */
    protected static int entityGetTickCount(Entity entity) {
        try {
            return entity.tickCount;
        } catch (Throwable t) {
            for (String name : new String[]{"tickCount", "f_19879_"}) {
                try {
                    java.lang.reflect.Field f = findField(entity.getClass(), name);
                    if (f != null && f.getType() == int.class) {
                        f.setAccessible(true);
                        return f.getInt(entity);
                    }
                } catch (Throwable ignored) {}
            }
            return 0;
        }
    }

    /**
     * The fallback takes the first public no-arg method whose return type name contains
     * "EntityType", then the first method on that object returning a MobCategory. MISC is the
     * answer for any miss, including a null type.
     */
    protected static MobCategory entityGetCategory(Entity entity) {
        try {
            return entity.getType().getCategory();
        } catch (Throwable t) {
            try {
                Object type = null;
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType().getName().contains("EntityType")) {
                        type = m.invoke(entity);
                        break;
                    }
                }
                if (type != null) {
                    for (java.lang.reflect.Method m : type.getClass().getMethods()) {
                        if (m.getParameterCount() == 0
                                && MobCategory.class.isAssignableFrom(m.getReturnType())) {
                            Object cat = m.invoke(type);
                            if (cat instanceof MobCategory) return (MobCategory) cat;
                        }
                    }
                }
                return MobCategory.MISC;
            } catch (Throwable t2) {
                return MobCategory.MISC;
            }
        }
    }

    /**
     * The fallback picks the first Vec3-named return from getDeltaMovement or an m_-prefixed
     * method, then the first matching double method on it. It returns 0.0 when nothing matches,
     * which callers will read as the entity not moving.
     */
    protected static double entityGetDeltaMovementLengthSqr(Entity entity) {
        try {
            return entity.getDeltaMovement().lengthSqr();
        } catch (Throwable t) {
            try {
                Object delta = null;
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType().getName().contains("Vec3")
                            && (m.getName().equals("getDeltaMovement") || m.getName().startsWith("m_"))) {
                        delta = m.invoke(entity);
                        break;
                    }
                }
                if (delta != null) {
                    for (java.lang.reflect.Method m : delta.getClass().getMethods()) {
                        if (m.getParameterCount() == 0
                                && m.getReturnType() == double.class
                                && (m.getName().equals("lengthSqr") || m.getName().startsWith("m_"))) {
                            return (Double) m.invoke(delta);
                        }
                    }
                }
                return 0.0D;
            } catch (Throwable t2) {
                return 0.0D;
            }
        }
    }

    /**
     * The fallback returns the first public no-arg method on the runtime class whose return type
     * is exactly UUID.
     */
    protected static java.util.UUID entityGetUUID(Entity entity) {
        try {
            return entity.getUUID();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && java.util.UUID.class == m.getReturnType()) {
                        return (java.util.UUID) m.invoke(entity);
                    }
                }
            } catch (Throwable ignored) {}
            return new java.util.UUID(0L, 0L);
        }
    }

    /**
     * Three tiers: the direct ChunkPos, then the x field of a reflectively found ChunkPos, then a
     * value computed from the block coordinate.
     */
    protected static int entityChunkX(Entity entity) {
        try {
            return entity.chunkPosition().x;
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType().getName().contains("ChunkPos")) {
                        Object cp = m.invoke(entity);
                        if (cp != null) {
                            java.lang.reflect.Field f = cp.getClass().getDeclaredField("x");
                            f.setAccessible(true);
                            return f.getInt(cp);
                        }
                    }
                }
            } catch (Throwable ignored) {}
            // The coordinate is floored before the shift, so negative values land in the same
            // chunk as ChunkPos. For example, x = 37.9 gives 37 >> 4 = 2.
            return (int) Math.floor(getEntityX(entity)) >> 4;
        }
    }

    /**
     * Mirrors entityChunkX for Z. The arithmetic shift floors toward negative infinity, so z =
     * -0.5 floors to -1 and -1 >> 4 stays -1, the chunk just below zero.
     */
    protected static int entityChunkZ(Entity entity) {
        try {
            return entity.chunkPosition().z;
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType().getName().contains("ChunkPos")) {
                        Object cp = m.invoke(entity);
                        if (cp != null) {
                            java.lang.reflect.Field f = cp.getClass().getDeclaredField("z");
                            f.setAccessible(true);
                            return f.getInt(cp);
                        }
                    }
                }
            } catch (Throwable ignored) {}
            return (int) Math.floor(getEntityZ(entity)) >> 4;
        }
    }

    /**
     * The fallback returns the first public no-arg method that yields an Iterable, through an
     * unchecked cast whose element types are not checked. An immutable empty list is the last
     * resort, so iteration just does nothing.
     */
    @SuppressWarnings("unchecked")
    protected static Iterable<ServerLevel> getAllLevels(net.minecraft.server.MinecraftServer server) {
        try {
            return server.getAllLevels();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : server.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && Iterable.class.isAssignableFrom(m.getReturnType())
                            && !m.getName().equals("getClass")) {
                        Object obj = m.invoke(server);
                        if (obj instanceof Iterable) return (Iterable<ServerLevel>) obj;
                    }
                }
            } catch (Throwable ignored) {}
            return java.util.Collections.emptyList();
        }
    }

    /**
     * Matches getAllEntities or any m_-prefixed no-arg method returning an Iterable; the first one
     * whose result is an Iterable is returned unchecked.
     */
    @SuppressWarnings("unchecked")
    protected static Iterable<Entity> getLevelEntities(ServerLevel level) {
        try {
            return level.getAllEntities();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : level.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && Iterable.class.isAssignableFrom(m.getReturnType())
                            && (m.getName().equals("getAllEntities") || m.getName().startsWith("m_"))) {
                        Object result = m.invoke(level);
                        if (result instanceof Iterable) return (Iterable<Entity>) result;
                    }
                }
            } catch (Throwable ignored) {}
            return java.util.Collections.emptyList();
        }
    }

    /**
     * Matches players or any m_-prefixed no-arg List method, cast unchecked. The immutable empty
     * list on failure means callers see no players rather than an error.
     */
    @SuppressWarnings("unchecked")
    protected static java.util.List<ServerPlayer> getLevelPlayers(ServerLevel level) {
        try {
            return level.players();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : level.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && java.util.List.class.isAssignableFrom(m.getReturnType())
                            && (m.getName().equals("players") || m.getName().startsWith("m_"))) {
                        Object result = m.invoke(level);
                        if (result instanceof java.util.List) return (java.util.List<ServerPlayer>) result;
                    }
                }
            } catch (Throwable ignored) {}
            return java.util.Collections.emptyList();
        }
    }

    /**
     * The fallback calls the first public one-arg method taking exactly a UUID and returning an
     * Entity type. Null means either no such entity or no usable lookup.
     */
    protected static Entity levelGetEntity(ServerLevel level, java.util.UUID uuid) {
        try {
            return level.getEntity(uuid);
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : level.getClass().getMethods()) {
                    if (m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == java.util.UUID.class
                            && Entity.class.isAssignableFrom(m.getReturnType())) {
                        return (Entity) m.invoke(level, uuid);
                    }
                }
                return null;
            } catch (Throwable t2) {
                return null;
            }
        }
    }


    /**
     * The fallback returns the first public no-arg method yielding an ItemStack. ItemStack.EMPTY
     * on failure lets callers treat the entity as holding nothing.
     */
    protected static net.minecraft.world.item.ItemStack itemEntityGetItem(
            net.minecraft.world.entity.item.ItemEntity ie) {
        try {
            return ie.getItem();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : ie.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && net.minecraft.world.item.ItemStack.class.isAssignableFrom(m.getReturnType())) {
                        return (net.minecraft.world.item.ItemStack) m.invoke(ie);
                    }
                }
            } catch (Throwable t2) {}
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
    }

    /**
     * The fallback requires an exact ItemStack parameter and a void return. If nothing matches,
     * the call silently leaves the entity's item unchanged.
     */
    protected static void itemEntitySetItem(net.minecraft.world.entity.item.ItemEntity ie,
                                             net.minecraft.world.item.ItemStack stack) {
        try {
            ie.setItem(stack);
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : ie.getClass().getMethods()) {
                    if (m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == net.minecraft.world.item.ItemStack.class
                            && m.getReturnType() == void.class
                            && (m.getName().equals("setItem") || m.getName().startsWith("m_"))) {
                        m.invoke(ie, stack);
                        return;
                    }
                }
            } catch (Throwable t2) {}
        }
    }

    /**
     * Uses invokeNoArg for the fallback. On total failure it returns false, so an unreadable stack
     * is treated as non-empty.
     */
    protected static boolean stackIsEmpty(net.minecraft.world.item.ItemStack stack) {
        try {
            return stack.isEmpty();
        } catch (Throwable t) {
            try {
                return (Boolean) invokeNoArg(stack, "isEmpty", "m_203886_");
            } catch (Throwable t2) {
                return false;
            }
        }
    }

    /**
     * Returns 0 when both the direct and reflective calls fail.
     */
    protected static int stackGetCount(net.minecraft.world.item.ItemStack stack) {
        try {
            return stack.getCount();
        } catch (Throwable t) {
            try {
                return (Integer) invokeNoArg(stack, "getCount", "m_150519_");
            } catch (Throwable t2) {
                return 0;
            }
        }
    }

    /**
     * Falls back to 64 when the size cannot be read, so callers still get a positive cap.
     */
    protected static int stackGetMaxStackSize(net.minecraft.world.item.ItemStack stack) {
        try {
            return stack.getMaxStackSize();
        } catch (Throwable t) {
            try {
                return (Integer) invokeNoArg(stack, "getMaxStackSize", "m_206155_");
            } catch (Throwable t2) {
                return 64;
            }
        }
    }

    /**
     * Sets the count directly or through invokeWithInt. A total failure is swallowed, leaving the
     * count unchanged.
     */
    protected static void stackSetCount(net.minecraft.world.item.ItemStack stack, int count) {
        try {
            stack.setCount(count);
        } catch (Throwable t) {
            try {
                invokeWithInt(stack, "setCount", "m_150483_", count);
            } catch (Throwable t2) {}
        }
    }

    /**
     * Grows the stack by amount; if both paths fail the stack keeps its old count with no error.
     */
    protected static void stackGrow(net.minecraft.world.item.ItemStack stack, int amount) {
        try {
            stack.grow(amount);
        } catch (Throwable t) {
            try {
                invokeWithInt(stack, "grow", "m_150516_", amount);
            } catch (Throwable t2) {}
        }
    }

    /**
     * Shrinks the stack by amount; if both paths fail the stack keeps its old count with no error.
     */
    protected static void stackShrink(net.minecraft.world.item.ItemStack stack, int amount) {
        try {
            stack.shrink(amount);
        } catch (Throwable t) {
            try {
                invokeWithInt(stack, "shrink", "m_150515_", amount);
            } catch (Throwable t2) {}
        }
    }

    /**
     * Uses the static comparison directly first. The reflective search below returns false when no
     * candidate accepts the two stacks.
     */
    protected static boolean stackIsSameItemSameTags(net.minecraft.world.item.ItemStack a,
                                                       net.minecraft.world.item.ItemStack b) {
        try {
            return net.minecraft.world.item.ItemStack.isSameItemSameTags(a, b);
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : net.minecraft.world.item.ItemStack.class.getMethods()) {
                    // Tries each public static two-arg boolean method named isSameItemSameTags
                    // (m_150942_ under SRG names) on ItemStack, with no check on parameter types.
                    // The first one that accepts (a, b) without throwing decides the result.
                    if (java.lang.reflect.Modifier.isStatic(m.getModifiers())
                            && (m.getName().equals("isSameItemSameTags") || m.getName().equals("m_150942_"))
                            && m.getParameterCount() == 2
                            && m.getReturnType() == boolean.class) {
                        try {
                            return (Boolean) m.invoke(null, a, b);
                        } catch (Throwable ignored) {}
                    }
                }
                return false;
            } catch (Throwable t2) {
                return false;
            }
        }
    }

    /**
     * The fallback returns the first public no-arg method whose return type is Item. AIR is the
     * default, so a failed read looks like an empty slot's item.
     */
    protected static Item stackGetItem(net.minecraft.world.item.ItemStack stack) {
        try {
            return stack.getItem();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : stack.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && Item.class.isAssignableFrom(m.getReturnType())) {
                        return (Item) m.invoke(stack);
                    }
                }
            } catch (Throwable t2) {}
            return net.minecraft.world.item.Items.AIR;
        }
    }


    /**
     * Returns null when neither the direct call nor a one-arg BlockPos method works.
     * blockStateGetBlock accepts null, so the two can be chained without a check in between.
     */
    protected static BlockState levelGetBlockState(Level level, BlockPos pos) {
        try {
            return level.getBlockState(pos);
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : level.getClass().getMethods()) {
                    if (m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == BlockPos.class
                            && BlockState.class.isAssignableFrom(m.getReturnType())) {
                        return (BlockState) m.invoke(level, pos);
                    }
                }
                return null;
            } catch (Throwable t2) {
                return null;
            }
        }
    }

    /**
     * A null state gives a null block straight away; otherwise the fallback returns the first
     * public no-arg method yielding a Block.
     */
    protected static Block blockStateGetBlock(BlockState state) {
        if (state == null) return null;
        try {
            return state.getBlock();
        } catch (Throwable t) {
            try {
                for (java.lang.reflect.Method m : state.getClass().getMethods()) {
                    if (m.getParameterCount() == 0
                            && Block.class.isAssignableFrom(m.getReturnType())) {
                        return (Block) m.invoke(state);
                    }
                }
                return null;
            } catch (Throwable t2) {
                return null;
            }
        }
    }


    // Tries the official name first, then the SRG name.
    private static Object invokeNoArg(Object obj, String mojName, String srgName) throws Exception {
        // getMethod sees only public methods, including inherited ones. Any throwable from the
        // first attempt, even one thrown by the method itself, triggers the second name. A failure
        // there propagates to the caller, which turns it into its default.
        try {
            return obj.getClass().getMethod(mojName).invoke(obj);
        } catch (Throwable t) {
            return obj.getClass().getMethod(srgName).invoke(obj);
        }
    }

    /**
     * Same order as invokeNoArg, with the parameter type matched exactly as primitive int. Errors
     * from the second name reach the caller, which swallows them.
     */
    private static void invokeWithInt(Object obj, String mojName, String srgName, int value)
            throws Exception {
        try {
            obj.getClass().getMethod(mojName, int.class).invoke(obj, value);
        } catch (Throwable t) {
            obj.getClass().getMethod(srgName, int.class).invoke(obj, value);
        }
    }

    // Looks up a declared field in the class or any superclass below Object.
    private static java.lang.reflect.Field findField(Class<?> cls, String name) {
        // Starting at the runtime class means a field declared on a superclass such as Entity is
        // still found after a few steps up.
        Class<?> c = cls;
        while (c != null && c != Object.class) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        // Null means no class from cls up to, but not including, Object declares the name.
        return null;
    }
}
