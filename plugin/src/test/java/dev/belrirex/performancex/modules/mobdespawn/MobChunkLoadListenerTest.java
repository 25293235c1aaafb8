/*
 * Shows that mob-despawn keeps a mob's timer on the entity itself. After the module forgets the
 * zombie, time passes while the zombie stays alive. Only a chunk unload and load lets the module
 * pick up the stored timer again and remove the zombie.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import examplehost.bukkit.BukkitExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mob-despawn picks up the stored timers of mobs in a chunk that loads. */
class MobChunkLoadListenerTest {

    @TempDir
    Path root;

    @Test
    void mobsOfALoadedChunkGetTheirStoredTimersBack() throws Exception {
        Path modules = Files.createDirectories(root.resolve("plugins/PerformanceX/modules"));
        // A one-second lifetime checked every tick keeps the run short.
        Files.writeString(modules.resolve("mob-despawn.yml"), "defaults:\n  duration_seconds: 1\n  tick_period: 1\n");
        // lag 1100 makes the next tick last longer than the one-second lifetime; lag is then reset
        // to 0.
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable mob-despawn", "spawn ZOMBIE world 5 64 5",
                // Re-enabling forgets the tracked mob; its timer stays stored on the entity.
                "/px disable mob-despawn", "/px enable mob-despawn",
                "lag 1100", "tick", "lag 0", "tick 3", "list entities world",
                "chunk unload world 0 0", "chunk load world 0 0", "tick 3", "list entities world"),
                "--root", root.toString());
        // Only the two entity-count lines are kept, in order: the zombie is still there in the
        // first listing and gone after the chunk reload.
        List<String> counts = out.stream().filter(l -> l.matches("\\[HOST\\] \\d+ entit(y|ies) in world")).toList();
        assertEquals(List.of("[HOST] 1 entity in world", "[HOST] 0 entities in world"), counts);
    }
}
