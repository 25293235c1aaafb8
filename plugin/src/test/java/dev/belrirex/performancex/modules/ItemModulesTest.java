/*
 * Drives the item modules through scripted host commands and checks the lines they print. Each
 * test writes a module config, runs a command script, then picks the printed answer of one command
 * to match labels, stack sizes and entity counts. The expected strings spell out the result: label
 * text with a countdown, merged stack sizes, and how many entities remain.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** item-despawn, item-rarity, item-clear, item-merge and drop-merge on the Bukkit example host. */
class ItemModulesTest extends BukkitModuleRun {

    @Test
    void itemDespawnLabelsDropsAndRemovesThemWhenTheirTimeIsUp() throws Exception {
        // Dirt falls back to the 2-second default, while diamond gets a 30-second override, so one
        // lagged stretch of ticks expires only the dirt.
        moduleConfig("item-despawn", "defaults:\n  duration_seconds: 2\noverrides:\n  diamond:\n    duration_seconds: 30\n");
        List<String> out = run("/px enable item-despawn", "drop DIRT 5 world 1 64 1", "drop DIAMOND 1 world 3 64 3", "tick 2",
                "list entities world", "/px despawn get nothing", "lag 1100", "tick 2", "lag 0", "tick 12", "list entities world");
        // The first listing comes before any lag, so each label still shows its full time: "Dirt
        // x5 2s" and "Diamond x1 30s".
        List<String> before = answer(out, "list entities world", 1);
        assertTrue(anyStartsWith(before, "[HOST] TEXT_DISPLAY at 1.0 64.5 1.0 text=\"Dirt x5 2s\""));
        assertTrue(anyStartsWith(before, "[HOST] TEXT_DISPLAY at 3.0 64.5 3.0 text=\"Diamond x1 30s\""));
        // Asking for the timer of an unknown material is expected to name it in upper case on the
        // console.
        assertTrue(out.contains("[CONSOLE] Unknown material: NOTHING"));
        // After the lagged ticks and the twelve normal ones, the dirt has to be gone, and the
        // diamond's countdown has dropped into the twenties.
        List<String> after = answer(out, "list entities world", 2);
        assertEquals(0, count(after, "DIRT"));
        assertTrue(anyStartsWith(after, "[HOST] TEXT_DISPLAY at 3.0 64.5 3.0 text=\"Diamond x1 2"));
        // The two remaining entities are the diamond item and its text display label.
        assertTrue(after.contains("[HOST] 2 entities in world"));
    }

    @Test
    void itemRarityShowsTheTierInTheLabel() throws Exception {
        // Only diamond is mapped to the epic tier, and that tier's single frame puts the rarity
        // name in front of the item name.
        moduleConfig("item-rarity", "enabled: true\nitems:\n  minecraft:diamond: epic\n"
                + "tiers:\n  epic:\n    display: Epic\n    label_frames: [\"<rarity> <name> <time>\"]\n");
        List<String> out = run("/px enable item-despawn", "/px enable item-rarity", "drop DIAMOND 1 world 3 64 3",
                "drop DIRT 1 world 6 64 6", "tick 2", "list entities world");
        // With no item-despawn config the label shows a 5:00 countdown, and the epic frame drops
        // the "x1" count.
        assertTrue(anyStartsWith(out, "[HOST] TEXT_DISPLAY at 3.0 64.5 3.0 text=\"Epic Diamond 5:00\""));
        // Dirt has no tier, so its label keeps the default "name xcount time" form.
        assertTrue(anyStartsWith(out, "[HOST] TEXT_DISPLAY at 6.0 64.5 6.0 text=\"Dirt x1 5:00\""));
    }

    @Test
    void itemClearRemovesByMaterialAndOnItsSchedule() throws Exception {
        moduleConfig("item-clear", "schedule: every 2s\n");
        // Three stone and one diamond make four ground items, so the command for diamond alone
        // clears 1 of 4.
        List<String> out = run("/px enable item-clear", "drop STONE 1 world 5 64 5 3", "drop DIAMOND 1 world 6 64 6",
                "/px clear diamond", "/px clear", "tick 40", "list entities world");
        assertTrue(out.contains("[CONSOLE] [PerformanceX] Cleared 1 of 4 ground items."));
        // A bare "/px clear" with no target only prints the usage line and removes nothing.
        assertTrue(out.contains("[CONSOLE] [PX] Usage: /px clear <all|here [radius]|<world>|<material...>>"));
        // Within the 40 ticks the 2-second schedule fires and removes the three stones left over
        // from the manual clear.
        assertTrue(out.contains("[LOG INFO] [PerformanceX] Item clear: removed 3 of 3 scanned items."));
        assertTrue(out.contains("[HOST] 0 entities in world"));
    }

    @Test
    void itemMergeJoinsNearbyStacksUpToTheStackSize() throws Exception {
        moduleConfig("item-merge", "sweep_interval_ticks: 20\n");
        // The three dirt drops near (11, 64, 11) hold 10 + 20 + 60 = 90 items; the 5 at (40, 64,
        // 40) lies too far away to join them.
        List<String> out = run("/px enable item-merge", "drop DIRT 10 world 10 64 10", "drop DIRT 20 world 12 64 10",
                "drop DIRT 60 world 11 64 12", "drop DIRT 5 world 40 64 40", "tick 20", "list entities world",
                "/px merge info", "/px merge bogus");
        List<String> listed = answer(out, "list entities world", 1);
        // The merge fills one stack to the 64 cap and leaves 90 - 64 = 26 in the other, counting
        // two merges in all.
        assertTrue(anyStartsWith(listed, "[HOST] ITEM at 10.0 64.0 10.0 item=DIRT x64"));
        assertTrue(anyStartsWith(listed, "[HOST] ITEM at 11.0 64.0 12.0 item=DIRT x26"));
        assertTrue(anyStartsWith(listed, "[HOST] ITEM at 40.0 64.0 40.0 item=DIRT x5"));
        assertTrue(listed.contains("[HOST] 3 entities in world"));
        assertTrue(out.contains("[CONSOLE] Last merge count:    2"));
        assertTrue(out.contains("[CONSOLE] Unknown sub-action. Use /px merge help."));
    }

    @Test
    void itemMergeKeepsTheItemCountWhenAStackIsOnlyPartlyAbsorbed() throws Exception {
        moduleConfig("item-merge", "sweep_interval_ticks: 20\n");
        List<String> out = run("/px enable item-merge", "drop DIRT 50 world 10 64 10", "drop DIRT 30 world 12 64 10",
                "drop DIRT 10 world 11 64 12", "tick 20", "list entities world");
        List<String> listed = answer(out, "list entities world", 1);
        // Each listed DIRT stack size is pulled from its "item=DIRT xN" text and summed, so the
        // check holds however the 90 items are split.
        long total = listed.stream().filter(l -> l.contains("item=DIRT x"))
                .mapToLong(l -> Long.parseLong(l.replaceAll(".*item=DIRT x(\\d+).*", "$1"))).sum();
        // The 50 + 30 + 10 drops must still add up to 90 after merging, even though one stack is
        // only partly absorbed.
        assertEquals(90, total, listed.toString());
        assertTrue(anyStartsWith(listed, "[HOST] ITEM at 10.0 64.0 10.0 item=DIRT x64"));
    }

    @Test
    void dropMergeAddsABlockDropToTheStackLyingBeside() throws Exception {
        // A stack of three cobblestone already lies one block beside the block Steve breaks.
        List<String> out = run("/px enable drop-merge", "join Steve world 0 64 5", "drop COBBLESTONE 3 world 0 64 1",
                "setblock world 0 64 0 COBBLESTONE", "tick 5", "break Steve world 0 64 0", "list entities world");
        // The broken block's drop joins that stack, giving x4, and no separate cobblestone item is
        // left.
        assertTrue(anyStartsWith(out, "[HOST] ITEM at 0.0 64.0 1.0 item=COBBLESTONE x4"));
        assertEquals(1, count(out, "item=COBBLESTONE"));
    }
}
