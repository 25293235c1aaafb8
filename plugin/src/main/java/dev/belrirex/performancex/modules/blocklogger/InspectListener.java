/*
 * Lets a player in inspect mode click a block to see its logged history. onInteract reads the mode
 * from BlockLoggerModule, cancels the click and sends a header at once. It then runs queryAtBlock
 * on an async task and sends up to ten formatted lines from there. onQuit clears the mode so it
 * does not last beyond the player's session.
 */
package dev.belrirex.performancex.modules.blocklogger;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.Msg;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Handles inspector mode.
 *
 * <p>When a player left- or right-clicks a block while in inspector mode, a header is
 * sent and the block's recent activity is looked up asynchronously and sent back as chat lines.
 *
 * <p>Registered/unregistered manually so it is cleanly removed when the module
 * disables.
 */
public final class InspectListener implements Listener {

    /**
     * This is used both as the query limit and to decide whether to print the hint about more
     * history.
     */
    private static final int DISPLAY_LIMIT = 10;

    private final BlockLoggerModule module;
    private final PerformanceXPlugin plugin;

    public InspectListener(final BlockLoggerModule module, final PerformanceXPlugin plugin) {
        this.module  = module;
        this.plugin  = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(final PlayerInteractEvent event) {
        final Player player = event.getPlayer();
        // Players not in inspect mode pass through untouched and uncancelled.
        if (!module.isInspecting(player)) return;

        // Only respond to block clicks (not air)
        final Action action = event.getAction();
        // Clicks on air and other non-block actions are ignored and left uncancelled.
        if (action != Action.LEFT_CLICK_BLOCK && action != Action.RIGHT_CLICK_BLOCK) return;

        final Block block = event.getClickedBlock();
        if (block == null) return;

        // The event is cancelled before the hand check, so clicks from both hands are cancelled
        // while only the main hand triggers a lookup.
        event.setCancelled(true);

        // The event fires once per hand; only the main hand runs the lookup.
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Coordinates and material are copied into locals on the main thread, so the async task
        // never reads the Block itself.
        final String world = block.getWorld().getName();
        final int    x     = block.getX();
        final int    y     = block.getY();
        final int    z     = block.getZ();
        final String mat   = block.getType().name();

        player.sendMessage(Msg.header(mat + " §8@ §f" + x + " §7" + y + " §7" + z));

        // The database query blocks, so it runs off the main thread, and its replies are sent from
        // that async thread.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<LogEntry> results =
                            module.queryAtBlock(world, x, y, z, DISPLAY_LIMIT);

                    if (results.isEmpty()) {
                        player.sendMessage(Msg.info("No activity recorded at this block."));
                        return;
                    }

                    for (int i = 0; i < results.size(); i++) {
                        player.sendMessage(formatEntry(results.get(i)));
                    }
                    // Exactly ten results means the limit was reached and older entries may exist;
                    // nine or fewer is everything the lookup found.
                    if (results.size() == DISPLAY_LIMIT) {
                        player.sendMessage(Msg.info("Showing last " + DISPLAY_LIMIT
                                + " events. Use §e/px log lookup §7for full history."));
                    }
                } catch (final Exception ex) {
                    // Errors go both to the player and to the server log.
                    player.sendMessage(Msg.err("Query failed: " + ex.getMessage()));
                    plugin.getLogger().warning("[Inspect] Query error: " + ex.getMessage());
                }
            }
        });
    }

    /** Remove player from inspector mode when they quit. */
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // This also runs for players who were not inspecting; removing an absent UUID has no
        // effect.
        module.setInspecting(event.getPlayer(), false);
    }

    private static String formatEntry(final LogEntry entry) {
        final String timeAgo = timeAgo(entry.getTime());
        final String actor   = "§e" + entry.getActor();
        String actionColor;
        String verb;
        // Block and container actions get fixed colors and short verbs. Chat and command fall back
        // to grey and their displayName, such as "said".
        switch (entry.getAction()) {
            case BLOCK_BREAK:    actionColor = "§c"; verb = "broke"; break;
            case BLOCK_PLACE:    actionColor = "§a"; verb = "placed"; break;
            case CONTAINER_TAKE: actionColor = "§6"; verb = "took"; break;
            case CONTAINER_PUT:  actionColor = "§b"; verb = "put"; break;
            default:             actionColor = "§7"; verb = entry.getAction().displayName(); break;
        }
        final String payload = "§f" + entry.getData();
        // The rolled-back marker is added only for entries the log has flagged.
        final String rollback = entry.isRolledBack() ? " §8[rolled back]" : "";
        return "  §8│ §7" + timeAgo + "  " + actor + "  " + actionColor + verb + "  " + payload + rollback;
    }

    private static String timeAgo(final long timestampMs) {
        // The divisions truncate. For example, a gap of 7,500,000 ms gives 7,500 s, then 125 min,
        // then 2 h, shown as "2h ago"; ages of a day or more are shown in whole days.
        final long diff = System.currentTimeMillis() - timestampMs;
        final long secs = diff / 1000;
        if (secs < 60) return "§7" + secs + "s ago";
        final long mins = secs / 60;
        if (mins < 60) return "§7" + mins + "m ago";
        final long hours = mins / 60;
        if (hours < 24) return "§7" + hours + "h ago";
        return "§7" + (hours / 24) + "d ago";
    }
}
