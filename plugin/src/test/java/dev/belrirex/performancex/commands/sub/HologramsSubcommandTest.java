/*
 * Checks that purging holograms on the Bukkit host rebuilds every kind of name text the enabled
 * modules keep. Items, a stacked zombie and a placed stats display are set up first and left to
 * tick so their texts exist. After the purge and five more ticks, the last entity listing must
 * show fresh labels and display, and the unchanged stack name.
 */
package dev.belrirex.performancex.commands.sub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /px holograms purge rebuilds item labels, perf-display holograms and stack names. */
class HologramsSubcommandTest {

    @Test
    void purgeRebuildsLabelsDisplaysAndStackNames() throws Exception {
        // Alex is made operator so that his display placement goes through; the stats display
        // appears above where he stands.
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable item-despawn", "/px enable monitor", "/px enable perf-display", "/px enable mob-stacker",
                "join Alex world 0 64 0", "op Alex",
                "drop DIRT 3 world 5 64 5 2", "spawn ZOMBIE world 8 64 8 3", "tick 200",
                "as Alex /px display place stats", "tick 100",
                "/px holograms purge", "tick 5", "list entities world", "/px holograms nope"));
        assertTrue(out.contains("[CONSOLE]   ● 2 item label(s) cleared and rebuilding"));
        assertTrue(out.contains("[CONSOLE]   ● 1 perf-display hologram(s) refreshed"));
        assertTrue(out.contains("[CONSOLE]   ● mob-stacker names refreshed"));
        // Starting at the last listing input leaves out the entities printed before the purge.
        List<String> after = out.subList(out.lastIndexOf("[INPUT] list entities world"), out.size());
        // Rebuilt: two item labels and the display, each spawned after the purge; the stack keeps its name.
        assertEquals(2, after.stream().filter(l -> l.startsWith("[HOST] TEXT_DISPLAY at 5.0 64.5 5.0 text=\"Dirt x3")
                && ageOf(l) < 10).count());
        assertTrue(after.stream().anyMatch(l -> l.startsWith("[HOST] TEXT_DISPLAY at 0.0 66.0 0.0 text=\"─── Server Health")));
        assertTrue(after.stream().anyMatch(l -> l.startsWith("[HOST] ZOMBIE at 8.0 64.0 8.0 name=\"×3 Zombie\"")));
        assertTrue(out.contains("[CONSOLE] Unknown sub-action. Use /px holograms help."));
    }

    /**
     * Reads the number after the last age= in a listing line, for example age=3 gives 3. Labels
     * younger than ten ticks were spawned after the purge, which was followed by only five ticks.
     */
    private static int ageOf(String line) {
        return Integer.parseInt(line.substring(line.lastIndexOf("age=") + 4).trim());
    }
}
