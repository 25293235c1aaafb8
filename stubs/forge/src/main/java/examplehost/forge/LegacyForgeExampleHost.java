// Stand-in for MinecraftForge (not the real loader): example host that runs one legacy Forge mod.
package examplehost.forge;

import examplehost.minecraft.MinecraftExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Usage: LegacyForgeExampleHost [input-file] [--dir GAME_DIR] [--mod MODID[=class,class]]...
 * Reads META-INF/mods.toml, constructs the @Mod class with its no-arg constructor and posts the
 * Forge events on MinecraftForge.EVENT_BUS.
 */
public class LegacyForgeExampleHost extends MinecraftExampleHost {

    public LegacyForgeExampleHost(Path gameDir, Map<String, List<String>> installedMods) { super(gameDir, installedMods); }

    public static void main(String[] args) throws Exception {
        int dirArg = List.of(args).indexOf("--dir");
        Path dir = Path.of(dirArg >= 0 ? args[dirArg + 1] : "run");
        new LegacyForgeExampleHost(dir, mods(args)).run(readInput(args, 0));
    }

    /** For tests: runs the lines and returns the printed output. */
    public static List<String> run(Path gameDir, Map<String, List<String>> installedMods, List<String> lines) throws Exception {
        return new LegacyForgeExampleHost(gameDir, installedMods).run(lines);
    }

    private static boolean go(Event event) { return !MinecraftForge.EVENT_BUS.post(event); }

    @Override protected String descriptorPath() { return "META-INF/mods.toml"; }
    @Override protected String modAnnotationDescriptor() { return "Lnet/minecraftforge/fml/common/Mod;"; }

    @Override
    protected void resetLoader(Path gameDir, Set<String> modIds) {
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        FMLPaths.loadAbsolutePaths(gameDir);
    }

    @Override
    protected void constructMod(Class<?> modClass, String modId) throws Exception {
        // Only the constructor runs: no mod-bus lifecycle events such as FMLCommonSetupEvent
        // follow, which Forge fires after construction.
        modClass.getConstructor().newInstance();
    }

    /**
     * Nothing in this class posts ServerStartingEvent, which Forge fires between
     * ServerAboutToStartEvent and ServerStartedEvent.
     */
    @Override protected void serverStarting() { ServerLifecycleHooks.handleServerAboutToStart(server); }
    @Override protected void registerCommands() { MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher)); }
    @Override protected void serverStarted() { MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server)); }
    @Override protected void serverTickStart() { MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server)); }
    @Override protected void serverTickEnd() { MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server)); }

    @Override
    protected void serverStopping() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // ServerStoppedEvent comes right after the stopping event here, whereas Forge posts it
        // only once the server has shut down and saved its worlds.
        ServerLifecycleHooks.handleServerStopped(server);
    }

    @Override
    protected boolean finalizeSpawn(Mob mob, ServerLevel level) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level);
        MinecraftForge.EVENT_BUS.post(event);
        return !event.isSpawnCancelled();
    }

    @Override protected boolean entityJoin(Entity entity, ServerLevel level) { return go(new EntityJoinLevelEvent(entity, level, loadingFromDisk)); }
    @Override protected boolean neighborNotify(ServerLevel level, BlockPos pos) { return go(new BlockEvent.NeighborNotifyEvent(level, pos)); }

    @Override
    protected boolean piston(ServerLevel level, BlockPos pos, boolean extend) {
        return go(new PistonEvent.Pre(level, pos, extend ? PistonEvent.PistonMoveType.EXTEND : PistonEvent.PistonMoveType.RETRACT));
    }

    @Override
    protected boolean fluidPlace(ServerLevel level, BlockPos pos, BlockPos liquidPos) {
        return go(new BlockEvent.FluidPlaceBlockEvent(level, pos, liquidPos));
    }

    @Override
    protected boolean cropGrow(ServerLevel level, BlockPos pos) {
        BlockEvent.CropGrowEvent.Pre event = new BlockEvent.CropGrowEvent.Pre(level, pos);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != Event.Result.DENY;
    }

    @Override protected boolean portalSpawn(ServerLevel level, BlockPos pos) { return go(new BlockEvent.PortalSpawnEvent(level, pos)); }
    @Override protected boolean babySpawn(Mob parentA, Mob parentB) { return go(new BabyEntitySpawnEvent(parentA, parentB)); }

    /** DEFAULT follows the mobGriefing rule, which is on. */
    @Override
    protected boolean mobGriefing(Entity entity) {
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != Event.Result.DENY;
    }

    @Override
    protected void explosion(ServerLevel level, Explosion explosion, List<BlockPos> affected) {
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, affected));
    }

    @Override protected void livingDrops(LivingEntity entity, List<ItemEntity> drops) { MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(entity, drops)); }

    /** Forge 1.20.1 has no block drops event: the drops fall as they are. */
    @Override protected void blockDrops(ServerLevel level, BlockPos pos, List<ItemEntity> drops) {}
}
