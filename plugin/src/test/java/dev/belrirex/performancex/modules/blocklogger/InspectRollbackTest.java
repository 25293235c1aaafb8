/*
 * Breaks a stone block as a player who holds the inspect and rollback permissions. It then checks
 * the inspector entry, a usage error, the rollback preview, the block back in the world after
 * confirm, a bad time argument, and that /px inspect is unknown once block-logger is disabled.
 */
package dev.belrirex.performancex.modules.blocklogger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /px inspect and /px rollback, registered by block-logger, answer for a broken block. */
class InspectRollbackTest {

    @Test
    void inspectAndRollbackAnswerForABrokenBlock() throws Exception {
        // Ticks run after the break and after the confirm, before the log or the world is read.
        // inspect maybe and rollback 1x are the malformed inputs.
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable block-logger", "join Alex world 0 64 0",
                "perm Alex performancex.command.inspect true", "perm Alex performancex.command.rollback true",
                "setblock world 3 64 3 STONE", "break Alex world 3 64 3", "tick 40",
                "as Alex /px inspect on", "click Alex world 3 64 3", "as Alex /px inspect maybe",
                "as Alex /px rollback 1h r:10", "as Alex /px rollback confirm", "tick 20", "list blocks world",
                "as Alex /px rollback 1x", "/px disable block-logger", "/px inspect"));
        assertTrue(out.contains("[Alex]   │ 0s ago  Alex  broke  STONE"), String.join("\n", out));
        assertTrue(out.contains("[Alex] [PX] Usage: /px inspect [on|off]"));
        assertTrue(out.contains("[Alex]   │ Blocks » 1 to revert"));
        assertTrue(out.contains("[HOST] STONE at 3 64 3"));
        assertTrue(out.contains("[Alex] [PX] Invalid time 1x. Examples: 1h | 30m | 2d."));
        // With the module disabled its subcommands are gone, so the console gets the generic
        // unknown-subcommand reply.
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand. Type /px help for the list."));
    }
}
