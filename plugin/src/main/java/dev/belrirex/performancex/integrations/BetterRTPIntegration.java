/*
 * Keeps a short per-player window after a random teleport and holds settings for exemptions during
 * that window. onEnable reads three flags and a validated tick duration, then loads BetterRTP's
 * main class by name. markTeleporting adds the player's UUID and schedules its removal after
 * exemptDurationTicks, isTeleporting reads the set, and clearTeleporting drops a UUID at once. The
 * set and the token map are concurrent, so marks, checks and scheduled removals may run on
 * different threads.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class BetterRTPIntegration extends AbstractIntegration {
    public static final String ID = "betterrtp";

    /**
     * UUIDs currently inside the window; membership in this set is the only thing isTeleporting
     * reports.
     */
    private final Set<UUID> teleportingPlayers = ConcurrentHashMap.newKeySet();

    /**
     * Latest mark per player; a removal task only drops the UUID if its mark is still the latest.
     */
    private final Map<UUID, Object> markTokens = new ConcurrentHashMap<>();

    private volatile boolean exemptFromAnticheat = true;
    private volatile boolean exemptFromViewDistance = true;
    private volatile boolean relaxChunkGenDuringRtp = true;
    /**
     * Length of one mark in server ticks; the default of 200 is 10 seconds at the nominal 20 ticks
     * per second.
     */
    private volatile int exemptDurationTicks = 200;

    public BetterRTPIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BetterRTP";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        exemptFromAnticheat = getConfig().getBoolean("exempt_from_anticheat", true);
        exemptFromViewDistance = getConfig().getBoolean("exempt_from_view_distance", true);
        relaxChunkGenDuringRtp = getConfig().getBoolean("relax_chunk_gen_during_rtp", true);

        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        // The configured value goes through positiveInt with 200 as the fallback, and the result
        // sets the delay for every later mark.
        exemptDurationTicks = validator.positiveInt("exempt_duration_ticks",
            getConfig().getInt("exempt_duration_ticks", 200), 200);

        // Fails the enable when the BetterRTP main class isn't on the classpath
        Class.forName("me.SuperRonanCraft.BetterRTP.BetterRTP");
    }

    @Override
    protected void onDisable() throws Exception {
        teleportingPlayers.clear();
    }

    public void markTeleporting(Player player) {
        if (player == null) {
            return;
        }

        UUID uuid = player.getUniqueId();
        // Marking a player again extends the window, because an earlier removal task only drops
        // the UUID if no newer mark has replaced its token.
        Object token = new Object();
        markTokens.put(uuid, token);
        teleportingPlayers.add(uuid);

        // Example with the default of 200: a mark at tick 0 and another at tick 100 leave the
        // tick-100 token in the map, so the task at tick 200 fails remove(uuid, token) and the
        // player stays marked until tick 300.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (markTokens.remove(uuid, token)) {
                teleportingPlayers.remove(uuid);
            }
        }, exemptDurationTicks);
    }

    public boolean isTeleporting(Player player) {
        return player != null && teleportingPlayers.contains(player.getUniqueId());
    }

    public void clearTeleporting(UUID uuid) {
        // Removes only the set entry and leaves markTokens alone, so a pending task for the latest
        // token still runs later and removes the UUID again, which has no effect on the set.
        teleportingPlayers.remove(uuid);
    }

    public boolean exemptFromAnticheat() {
        return exemptFromAnticheat;
    }

    public boolean exemptFromViewDistance() {
        return exemptFromViewDistance;
    }

    public boolean relaxChunkGenDuringRtp() {
        return relaxChunkGenDuringRtp;
    }

    public int exemptDurationTicks() {
        return exemptDurationTicks;
    }
}
