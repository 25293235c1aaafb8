/*
 * Runs the Bukkit jar on the example host as Folia and checks that the start picks the region
 * schedulers and that an item label is spawned through the entity scheduler. One run enables
 * item-despawn, drops a diamond and lists the entities. The output must name the Folia platform,
 * carry no scheduler or label failure, and show the label riding the item.
 */
package dev.belrirex.performancex.folia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The same jar on Folia: the start picks the region schedulers, and entity tasks run through them. */
class FoliaStartTest {

    @TempDir
    Path server;

    @Test
    void startsOnFoliaAndLabelsDroppedItemsThroughTheEntityScheduler() throws Exception {
        // Five ticks after the drop give the label task time to run through the entity scheduler
        // before the listing.
        List<String> out = BukkitExampleHost.run(List.of("/px enable item-despawn", "drop DIAMOND 1 world 5 64 5", "tick 5",
                "list entities world"), "--root", server.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[LOG INFO] [PerformanceX] Platform: FOLIA")), String.join("\n", out));
        assertTrue(out.stream().noneMatch(l -> l.contains("Folia scheduler unavailable")), String.join("\n", out));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[HOST] TEXT_DISPLAY at 5.0 64.5 5.0 text=\"Diamond x1 ")
                && l.contains(" riding=ITEM ")), String.join("\n", out));
        assertTrue(out.stream().noneMatch(l -> l.contains("Failed to spawn label entity")), String.join("\n", out));
    }
}
