/*
 * Drops items near to and far from a player, clears within radius 8 around the player and then
 * world-wide. It checks the reported counts, the remaining entity totals and the argument errors.
 */
package dev.belrirex.performancex.modules.itemclear;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /px clear on the Bukkit example host. */
class ClearSubcommandTest {

    @Test
    void clearHereAndAllRemoveDroppedItemsAndReportCounts() throws Exception {
        // The DIRT drop lies within 8 blocks of the player at 0 64 0, while the DIAMOND drop at 40
        // 64 40 does not. So the diamonds survive the first clear and are removed by clear all.
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable item-clear",
                "drop DIRT 3 world 5 64 5 4", "drop DIAMOND 1 world 40 64 40 2",
                "join Alex world 0 64 0", "perm Alex performancex.command.clear true",
                "as Alex /px clear here 8", "list entities world",
                "as Alex /px clear here x", "/px clear here 8",
                "/px clear all", "list entities world", "/px clear all"));
        assertTrue(out.contains("[Alex] [PerformanceX] Cleared 4 of 4 ground items."));
        assertTrue(out.contains("[HOST] 3 entities in world"));
        assertTrue(out.contains("[Alex] [PX] Usage: /px clear here [radius]"));
        // here needs a player position, so it is refused from the console.
        assertTrue(out.contains("[CONSOLE] [PX] Only players can use here; name a world instead."));
        assertTrue(out.contains("[CONSOLE] [PerformanceX] Cleared 2 of 2 ground items."));
        assertTrue(out.contains("[HOST] 1 entity in world"));
        // The second clear all finds nothing left to remove.
        assertTrue(out.contains("[CONSOLE] [PX] No items matched."));
    }
}
