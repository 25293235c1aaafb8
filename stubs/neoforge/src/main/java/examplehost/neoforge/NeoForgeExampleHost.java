// Stand-in for NeoForge (not the real loader): example host that runs one NeoForge mod.
package examplehost.neoforge;

import examplehost.minecraft.MinecraftExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Usage: NeoForgeExampleHost [input-file] [--dir GAME_DIR] [--mod MODID[=class,class]]...
 * Reads META-INF/neoforge.mods.toml, constructs the @Mod class with (IEventBus, ModContainer) and
 * posts the NeoForge events on NeoForge.EVENT_BUS.
 */
public class NeoForgeExampleHost extends MinecraftExampleHost {

    public NeoForgeExampleHost(Path gameDir, Map<String, List<String>> installedMods) { super(gameDir, installedMods); }

    public static void main(String[] args) throws Exception {
        int dirArg = List.of(args).indexOf("--dir");
        Path dir = Path.of(dirArg >= 0 ? args[dirArg + 1] : "run");
        new NeoForgeExampleHost(dir, mods(args)).run(readInput(args, 0));
    }

    /** For tests: runs the lines and returns the printed output. */
    public static List<String> run(Path gameDir, Map<String, List<String>> installedMods, List<String> lines) throws Exception {
        return new NeoForgeExampleHost(gameDir, installedMods).run(lines);
    }

    private static boolean go(Object event) { return !((ICancellableEvent) NeoForge.EVENT_BUS.post((net.neoforged.bus.api.Event) event)).isCanceled(); }

    @Override protected String descriptorPath() { return "META-INF/neoforge.mods.toml"; }
    @Override protected String modAnnotationDescriptor() { return "Lnet/neoforged/fml/common/Mod;"; }

    /**
     * The static bus outlives one host, so each run empties it; NeoForge has no such step.
     */
    @Override
    protected void resetLoader(Path gameDir, Set<String> modIds) {
        ((EventBus) NeoForge.EVENT_BUS).clear();
        FMLPaths.loadAbsolutePaths(gameDir);
        ModList.of(modIds);
    }

    @Override
    protected void constructMod(Class<?> modClass, String modId) throws Exception {
        EventBus modBus = new EventBus();
        // This needs a public constructor taking exactly (IEventBus, ModContainer), whereas
        // NeoForge also accepts other parameter sets, such as none.
        modClass.getConstructor(net.neoforged.bus.api.IEventBus.class, ModContainer.class)
                .newInstance(modBus, new ModContainer(modId, modBus));
    }

    @Override protected void serverStarting() { ServerLifecycleHooks.handleServerAboutToStart(server); }
    @Override protected void registerCommands() { NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher)); }
    @Override protected void serverStarted() { NeoForge.EVENT_BUS.post(new ServerStartedEvent(server)); }
    /**
     * Nothing is posted here, where NeoForge posts ServerTickEvent.Pre, so Pre listeners never
     * run.
     */
    @Override protected void serverTickStart() {}
    @Override protected void serverTickEnd() { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)); }

    @Override
    protected void serverStopping() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.handleServerStopped(server);
    }

    @Override
    protected boolean finalizeSpawn(Mob mob, ServerLevel level) {
        return !NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level)).isSpawnCancelled();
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
        return NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, pos)).getResult() != CropGrowEvent.Pre.Result.DO_NOT_GROW;
    }

    @Override protected boolean portalSpawn(ServerLevel level, BlockPos pos) { return go(new BlockEvent.PortalSpawnEvent(level, pos)); }
    @Override protected boolean babySpawn(Mob parentA, Mob parentB) { return go(new BabyEntitySpawnEvent(parentA, parentB)); }
    /**
     * This always starts from true, as if the mobGriefing rule were on, whereas NeoForge starts
     * from the world's rule.
     */
    @Override protected boolean mobGriefing(Entity entity) { return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(entity, true)).canGrief(); }

    @Override
    protected void explosion(ServerLevel level, Explosion explosion, List<BlockPos> affected) {
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, affected));
    }

    @Override protected void livingDrops(LivingEntity entity, List<ItemEntity> drops) { NeoForge.EVENT_BUS.post(new LivingDropsEvent(entity, drops)); }
    @Override protected void blockDrops(ServerLevel level, BlockPos pos, List<ItemEntity> drops) { NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos, drops)); }
}
