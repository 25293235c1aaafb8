/*
 * Caches reflective handles to Minecraft server, level and entity members so other code can query
 * and act on game objects passed as plain Object. init resolves the required classes and members
 * in one try and sets ready only if all of them succeed. A few optional classes and the broadcast
 * method are resolved in their own try blocks, so their absence leaves just that field null. Each
 * wrapper checks its own handle rather than ready. A failed reflective call gives a fixed fallback
 * such as false, 0, "MISC", an empty collection or the working directory, or does nothing. Helpers
 * whose method is not cached look it up by name on every call.
 */
package dev.belrirex.performancex.fabric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reflection helpers for Minecraft server API calls.
 *
 * Classes and methods are resolved in init(); anything that could not be
 * resolved makes the matching call return a safe default without throwing.
 */
public final class FabricMinecraft {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    // ---- server methods ----------------------------------------------
    private static Method getAllLevels;
    private static Method execute;          // MinecraftServer.execute(Runnable)
    private static Method isRunning;        // MinecraftServer.isRunning()
    private static Method halt;             // MinecraftServer.halt(boolean)
    private static Method getPlayerList;    // MinecraftServer.getPlayerList()
    private static Method broadcastMsg;     // PlayerList.broadcastSystemMessage(Component,boolean)

    // ---- entity methods ----------------------------------------------
    private static Method isRemoved;        // Entity.isRemoved()
    private static Method hasCustomName;    // Entity.hasCustomName()
    private static Method discard;          // Entity.discard()
    private static Method isPassenger;      // Entity.isPassenger()
    private static Method getPassengers;    // Entity.getPassengers() → List<Entity>
    private static Method getType;          // Entity.getType() → EntityType
    private static Method chunkPosition;    // Entity.chunkPosition() → ChunkPos
    private static Field  chunkPosX;        // ChunkPos.x (public int field)
    private static Field  chunkPosZ;        // ChunkPos.z

    // ---- mob methods -------------------------------------------------
    private static Method setNoAi;          // Mob.setNoAi(boolean)
    private static Method isNoAi;           // Mob.isNoAi()
    private static Method isLeashed;        // Mob.isLeashed()
    private static Method getCategory;      // EntityType.getCategory() → MobCategory

    // ---- entity position ---------------------------------------------
    private static Method getX;            // Entity.getX() → double
    private static Method getY;            // Entity.getY() → double
    private static Method getZ;            // Entity.getZ() → double

    // ---- Class objects for instanceof checks -------------------------
    static Class<?> playerClass;
    static Class<?> mobClass;
    static Class<?> villagerClass;
    static Class<?> tamableClass;
    /**
     * Public, unlike the other class handles, and null when ItemEntity cannot be loaded.
     * Class.isInstance returns false for null, so every isX helper below accepts a null entity.
     */
    public static Class<?> itemEntityClass;
    static Class<?> itemFrameClass;

    /**
     * Set true only after every required lookup in init has succeeded; the wrappers do not read
     * it.
     */
    private static boolean ready = false;

    private FabricMinecraft() {}

    /**
     * Runs again on each server start and overwrites the cached handles. If a required lookup
     * throws, handles assigned before that point stay set, so their wrappers still work while
     * ready stays false.
     */
    public static void init() {
        try {
            Class<?> serverCls   = Class.forName("net.minecraft.server.MinecraftServer");
            Class<?> entityCls   = Class.forName("net.minecraft.world.entity.Entity");
            Class<?> mobCls      = Class.forName("net.minecraft.world.entity.Mob");
            Class<?> etCls       = Class.forName("net.minecraft.world.entity.EntityType");
            Class<?> cpCls       = Class.forName("net.minecraft.world.level.ChunkPos");

            getAllLevels = serverCls.getMethod("getAllLevels");
            execute      = serverCls.getMethod("execute", Runnable.class);
            isRunning    = serverCls.getMethod("isRunning");
            halt         = serverCls.getMethod("halt", boolean.class);
            getPlayerList = serverCls.getMethod("getPlayerList");

            isRemoved     = entityCls.getMethod("isRemoved");
            hasCustomName = entityCls.getMethod("hasCustomName");
            discard       = entityCls.getMethod("discard");
            isPassenger   = entityCls.getMethod("isPassenger");
            getPassengers = entityCls.getMethod("getPassengers");
            getType        = entityCls.getMethod("getType");
            chunkPosition  = entityCls.getMethod("chunkPosition");
            getX           = entityCls.getMethod("getX");
            getY           = entityCls.getMethod("getY");
            getZ           = entityCls.getMethod("getZ");

            setNoAi    = mobCls.getMethod("setNoAi", boolean.class);
            isNoAi     = mobCls.getMethod("isNoAi");
            isLeashed  = mobCls.getMethod("isLeashed");
            getCategory = etCls.getMethod("getCategory");

            // ChunkPos coordinates are public int fields, so they are read with Field.getInt
            // rather than a method call.
            chunkPosX = cpCls.getField("x");
            chunkPosZ = cpCls.getField("z");

            playerClass   = Class.forName("net.minecraft.world.entity.player.Player");
            mobClass      = mobCls;
            villagerClass = Class.forName("net.minecraft.world.entity.npc.AbstractVillager");

            // Optional classes — a missing one leaves its field null
            try { tamableClass   = Class.forName("net.minecraft.world.entity.TamableAnimal"); } catch (Throwable ignored) {}
            try { itemEntityClass = Class.forName("net.minecraft.world.entity.item.ItemEntity"); } catch (Throwable ignored) {}
            try { itemFrameClass  = Class.forName("net.minecraft.world.entity.decoration.ItemFrame"); } catch (Throwable ignored) {}

            // broadcastMsg lives in PlayerList, accessed via getPlayerList()
            try {
                // Kept in a separate try so that a missing PlayerList or Component class only
                // turns broadcasting off, without failing the whole cache.
                Class<?> plCls   = Class.forName("net.minecraft.server.players.PlayerList");
                Class<?> compCls = Class.forName("net.minecraft.network.chat.Component");
                broadcastMsg = plCls.getMethod("broadcastSystemMessage", compCls, boolean.class);
            } catch (Throwable ignored) {}

            ready = true;
            LOGGER.info("[PerformanceX] Minecraft reflection cache initialized.");
        } catch (Throwable t) {
            LOGGER.warning("[PerformanceX] Failed to initialize Minecraft reflection cache: " + t.getMessage());
        }
    }

    public static boolean isReady() { return ready; }

    // ---- Server wrappers ---------------------------------------------

    public static void execute(Object server, Runnable task) {
        // Without a cached execute or a server, the task runs at once on the calling thread.
        // Otherwise it is handed to the server's execute, and if that call throws, the error is
        // swallowed and the task is not run here.
        if (execute != null && server != null) {
            try { execute.invoke(server, task); } catch (Throwable ignored) {}
            return;
        }
        task.run();
    }

    @SuppressWarnings("unchecked")
    public static Iterable<Object> getAllLevels(Object server) {
        if (getAllLevels == null || server == null) return Collections.emptyList();
        try {
            // The cast is unchecked; the Iterable is returned exactly as the server gives it.
            return (Iterable<Object>) getAllLevels.invoke(server);
        } catch (Throwable t) { return Collections.emptyList(); }
    }

    public static boolean isRunning(Object server) {
        if (isRunning == null || server == null) return false;
        // invoke returns a boxed Boolean, which the cast unboxes.
        try { return (boolean) isRunning.invoke(server); } catch (Throwable t) { return false; }
    }

    public static void halt(Object server, boolean waitForSave) {
        if (halt == null || server == null) return;
        try { halt.invoke(server, waitForSave); } catch (Throwable ignored) {}
    }

    public static void broadcastMessage(Object server, String message) {
        // server is not null-checked here. A null server makes invoke throw, which the catch turns
        // into no broadcast.
        if (broadcastMsg == null || getPlayerList == null) return;
        try {
            Object pl = getPlayerList.invoke(server);
            if (pl == null) return;
            // Component and its static literal factory are looked up on every call rather than
            // cached. The message is sent with the boolean argument false.
            Class<?> compCls = Class.forName("net.minecraft.network.chat.Component");
            Method literal = compCls.getMethod("literal", String.class);
            Object comp = literal.invoke(null, message);
            broadcastMsg.invoke(pl, comp, false);
        } catch (Throwable ignored) {}
    }

    // ---- Level wrappers ----------------------------------------------

    @SuppressWarnings("unchecked")
    public static Iterable<Object> getAllEntities(Object level) {
        if (level == null) return Collections.emptyList();
        try {
            // The method is looked up on the level's runtime class each time, so any level object
            // with a public getAllEntities works.
            Method m = level.getClass().getMethod("getAllEntities");
            return (Iterable<Object>) m.invoke(level);
        } catch (Throwable t) { return Collections.emptyList(); }
    }

    /** Returns a string identifying the level (e.g. "minecraft:overworld"). */
    public static String getDimensionId(Object level) {
        if (level == null) return "";
        try {
            Method dim = level.getClass().getMethod("dimension");
            // A failure at any step, including a null key, ends in the empty string.
            Object key = dim.invoke(level);
            // ResourceKey<Level> → .location() → ResourceLocation → toString()
            Method loc = key.getClass().getMethod("location");
            return loc.invoke(key).toString();
        } catch (Throwable t) { return ""; }
    }

    // ---- Entity wrappers ---------------------------------------------

    public static boolean isRemoved(Object entity) {
        if (isRemoved == null) return false;
        try { return (boolean) isRemoved.invoke(entity); } catch (Throwable t) { return false; }
    }

    public static boolean isPlayer(Object entity) {
        return playerClass != null && playerClass.isInstance(entity);
    }

    public static boolean isMob(Object entity) {
        return mobClass != null && mobClass.isInstance(entity);
    }

    public static boolean isVillager(Object entity) {
        return villagerClass != null && villagerClass.isInstance(entity);
    }

    public static boolean isTamed(Object entity) {
        // Entities that are not tamable count as not tamed, and so does every entity when
        // TamableAnimal failed to load. isTame is looked up on each call.
        if (tamableClass == null || !tamableClass.isInstance(entity)) return false;
        try {
            Method m = tamableClass.getMethod("isTame");
            return (boolean) m.invoke(entity);
        } catch (Throwable t) { return false; }
    }

    public static boolean hasCustomName(Object entity) {
        if (hasCustomName == null) return false;
        try { return (boolean) hasCustomName.invoke(entity); } catch (Throwable t) { return false; }
    }

    public static void discard(Object entity) {
        if (discard == null) return;
        try { discard.invoke(entity); } catch (Throwable ignored) {}
    }

    public static boolean isPassenger(Object entity) {
        if (isPassenger == null) return false;
        try { return (boolean) isPassenger.invoke(entity); } catch (Throwable t) { return false; }
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getPassengers(Object entity) {
        if (getPassengers == null) return Collections.emptyList();
        try { return (List<Object>) getPassengers.invoke(entity); } catch (Throwable t) { return Collections.emptyList(); }
    }

    /** Returns the entity's MobCategory as a string, or "MISC" if it cannot be read. */
    public static String getMobCategory(Object entity) {
        // A null entity type makes getCategory throw, which also yields "MISC".
        if (getType == null || getCategory == null) return "MISC";
        try {
            Object type = getType.invoke(entity);
            Object cat = getCategory.invoke(type);
            return cat != null ? cat.toString() : "MISC";
        } catch (Throwable t) { return "MISC"; }
    }

    /**
     * Both return 0 when the position cannot be read, so a failure cannot be told apart from chunk
     * 0.
     */
    public static int getChunkX(Object entity) { return getChunkCoord(entity, true); }
    public static int getChunkZ(Object entity) { return getChunkCoord(entity, false); }

    private static int getChunkCoord(Object entity, boolean x) {
        if (chunkPosition == null) return 0;
        try {
            Object cp = chunkPosition.invoke(entity);
            // The flag chooses which cached field is read from the same ChunkPos object.
            return x ? chunkPosX.getInt(cp) : chunkPosZ.getInt(cp);
        } catch (Throwable t) { return 0; }
    }

    public static void setNoAi(Object mob, boolean noAi) {
        if (setNoAi == null) return;
        try { setNoAi.invoke(mob, noAi); } catch (Throwable ignored) {}
    }

    public static boolean isNoAi(Object mob) {
        if (isNoAi == null) return false;
        try { return (boolean) isNoAi.invoke(mob); } catch (Throwable t) { return false; }
    }

    public static boolean isLeashed(Object mob) {
        if (isLeashed == null) return false;
        try { return (boolean) isLeashed.invoke(mob); } catch (Throwable t) { return false; }
    }

    public static double getEntityX(Object entity) {
        // Like the Y and Z getters, this returns 0 both when the handle is missing and when the
        // call fails.
        if (getX == null) return 0;
        try { return (double) getX.invoke(entity); } catch (Throwable t) { return 0; }
    }

    public static double getEntityY(Object entity) {
        if (getY == null) return 0;
        try { return (double) getY.invoke(entity); } catch (Throwable t) { return 0; }
    }

    public static double getEntityZ(Object entity) {
        if (getZ == null) return 0;
        try { return (double) getZ.invoke(entity); } catch (Throwable t) { return 0; }
    }

    // ---- convenience instanceof helpers ------------------------------

    public static boolean isItemEntity(Object entity) {
        return itemEntityClass != null && itemEntityClass.isInstance(entity);
    }

    public static boolean isItemFrame(Object entity) {
        return itemFrameClass != null && itemFrameClass.isInstance(entity);
    }

    /** Returns the list of players in a ServerLevel. */
    @SuppressWarnings("unchecked")
    public static List<Object> getLevelPlayers(Object level) {
        if (level == null) return Collections.emptyList();
        try {
            Method m = level.getClass().getMethod("players");
            return (List<Object>) m.invoke(level);
        } catch (Throwable t) { return Collections.emptyList(); }
    }

    /** Returns the server directory, or the working directory if it cannot be read. */
    public static File getServerDirectory(Object server) {
        // A null server or any failure gives new File("."), which resolves against the process
        // working directory.
        if (server == null) return new File(".");
        try {
            Method m = server.getClass().getMethod("getServerDirectory");
            Object path = m.invoke(server);
            // Path.toFile()
            Method tf = path.getClass().getMethod("toFile");
            return (File) tf.invoke(path);
        } catch (Throwable t) { return new File("."); }
    }

    /** Helper to create a unique long key from chunk X/Z coords. */
    public static long chunkKey(int cx, int cz) {
        // cx fills the low 32 bits and cz the high 32. Masking with 0xFFFFFFFFL keeps a negative
        // cx from sign-extending over cz. For example, cx = -1 and cz = 2 give 0x00000002FFFFFFFF,
        // so distinct pairs always give distinct keys.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
