/*
 * Tracks which players are in bed and jumps the world to midday once enough eligible players there
 * are sleeping. readConfig caches the settings on enable and reload. The bed-enter, bed-leave and
 * quit listeners keep the sleepers set current, and bed entry and quit lead to checkSkip.
 * checkSkip counts eligible and sleeping players in that world, works out how many are needed,
 * optionally broadcasts the tally, and hands off to performSkip, which applies the change through
 * the plugin scheduler. One sleepers set serves all worlds and is emptied on reload, on disable
 * and by every skip.
 */
package dev.belrirex.performancex.modules.sleepmanager;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tracks sleeping players and auto-skips the night when a configurable
 * threshold of eligible players in an eligible world are sleeping.
 */
public final class SleepManagerModule extends AbstractModule implements Listener {

    /** Module id. */
    public static final String ID = "sleep-manager";

    /**
     * This holds UUIDs from every world. The counts only look at players currently in the world
     * being checked, so a sleeper elsewhere is not counted there.
     */
    private final Set<UUID> sleepers = new HashSet<>();

    // cached config
    private int percentRequired = 50;
    /**
     * When above zero, this fixed count replaces the percentage rule in needed().
     */
    private int flatRequired = 0;
    private boolean clearWeather = true;
    private boolean broadcastVote = true;
    private boolean broadcastSkip = true;
    /**
     * broadcastVoteStatus fills {player}, {sleeping} and {needed}, then translates the '&' colour
     * codes.
     */
    private String voteMessage = "&7[Sleep] &f{player} &7is sleeping. ({sleeping}/{needed})";
    private String skipMessage = "&a[Sleep] &fSkipping the night...";
    private boolean exemptCreative = true;
    private boolean exemptSpectator = true;
    /**
     * This holds lower-cased world names. When it is empty, every NORMAL-environment world is
     * eligible instead.
     */
    private final Set<String> enabledWorlds = new HashSet<>();

    /**
     * @param plugin owning plugin
     */
    public SleepManagerModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Sleep Manager";
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is loaded before the listener is registered, so the first event already sees the
        // configured values.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void reload() {
        readConfig();
        // Players already lying in bed are forgotten and count again only after they re-enter a
        // bed.
        sleepers.clear();
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering stops the bed and quit handlers from running after disable.
        HandlerList.unregisterAll(this);
        sleepers.clear();
    }

    // ── Events ────────────────────────────────────────────────────────────────

    /**
     * Registers a player as sleeping and checks whether the night should skip.
     *
     * @param event the bed-enter event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBedEnter(final PlayerBedEnterEvent event) {
        final Player p = event.getPlayer();
        // Bed entries in ineligible worlds are never recorded, so they cannot count toward any
        // skip.
        if (!this.isEligibleWorld(p.getWorld())) {
            return;
        }
        this.sleepers.add(p.getUniqueId());
        this.checkSkip(p.getWorld());
    }

    /**
     * Removes a player from the sleeper set when they leave the bed.
     *
     * @param event the bed-leave event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBedLeave(final PlayerBedLeaveEvent event) {
        // There is no re-check here: leaving a bed only lowers the count, and the next bed entry
        // or quit re-evaluates. Removing a UUID that is absent does nothing.
        this.sleepers.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Cleans up a quitting player and re-checks threshold.
     *
     * @param event the quit event
     */
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // Any quit can change the need while others sleep, so re-check once the player has left.
        final boolean wasSleeping = this.sleepers.remove(event.getPlayer().getUniqueId());
        // A re-check is scheduled only if the quitter was sleeping or someone in that world still
        // sleeps; otherwise no skip could become due.
        final World world = event.getPlayer().getWorld();
        if (wasSleeping || (world != null && this.countSleeping(world) > 0)) {
            this.plugin.scheduler().runGlobal(new Runnable() {
                @Override
                public void run() {
                    SleepManagerModule.this.checkSkip(world);
                }
            });
        }
    }

    // ── Internals ─────────────────────────────────────────────────────────────

    private void checkSkip(final World world) {
        // The world captured in onQuit may be null, so it is guarded here.
        if (world == null) {
            return;
        }
        if (!this.isEligibleWorld(world)) {
            return;
        }
        // Outside night hours the tally is still broadcast if enabled, but no skip happens.
        if (!this.isNightTime(world.getTime())) {
            if (this.broadcastVote) {
                this.broadcastVoteStatus(world);
            }
            return;
        }
        final int eligible = this.countEligible(world);
        final int sleeping = this.countSleeping(world);
        // For example, 5 eligible players at 50% need 3 sleepers, so 3 sleeping triggers a skip
        // and 2 does not.
        final int needed = this.needed(eligible);

        if (this.broadcastVote) {
            this.broadcastVoteStatus(world, sleeping, needed);
        }

        if (sleeping >= needed) {
            this.performSkip(world);
        }
    }

    private void performSkip(final World world) {
        this.plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                // Move time to midday (6000 ticks).
                world.setTime(6000L);
                // Storm and thunder are switched off and the weather duration is set to 24000
                // ticks.
                if (SleepManagerModule.this.clearWeather) {
                    world.setStorm(false);
                    world.setThundering(false);
                    world.setWeatherDuration(24000);
                    world.setThunderDuration(0);
                }
                // This clears sleepers in every world, not only the one skipped.
                SleepManagerModule.this.sleepers.clear();
                if (SleepManagerModule.this.broadcastSkip) {
                    final String msg = SleepManagerModule.this.applyColor(SleepManagerModule.this.skipMessage);
                    for (Player p : world.getPlayers()) {
                        p.sendMessage(msg);
                    }
                }
            }
        });
    }

    private void broadcastVoteStatus(final World world) {
        final int eligible = this.countEligible(world);
        final int sleeping = this.countSleeping(world);
        final int needed = this.needed(eligible);
        this.broadcastVoteStatus(world, sleeping, needed);
    }

    private void broadcastVoteStatus(final World world, final int sleeping, final int needed) {
        if (!this.broadcastVote) {
            return;
        }
        // This ends as the last sleeper in the world's player iteration order, not necessarily the
        // one who just lay down. It stays "?" if no sleeper is present.
        String lastPlayer = "?";
        for (Player p : world.getPlayers()) {
            if (this.sleepers.contains(p.getUniqueId())) {
                lastPlayer = p.getName();
            }
        }
        final String msg = this.applyColor(this.voteMessage
                .replace("{player}", lastPlayer)
                .replace("{sleeping}", String.valueOf(sleeping))
                .replace("{needed}", String.valueOf(needed)));
        for (Player p : world.getPlayers()) {
            p.sendMessage(msg);
        }
    }

    /**
     * Eligibility depends only on game-mode exemptions; being in bed plays no part.
     */
    private int countEligible(final World world) {
        int count = 0;
        for (Player p : world.getPlayers()) {
            if (this.isEligiblePlayer(p)) {
                count++;
            }
        }
        return count;
    }

    private int countSleeping(final World world) {
        int count = 0;
        for (Player p : world.getPlayers()) {
            // A sleeper must also be eligible, so an exempt creative player in bed adds nothing to
            // the tally.
            if (this.sleepers.contains(p.getUniqueId()) && this.isEligiblePlayer(p)) {
                count++;
            }
        }
        return count;
    }

    private int needed(final int eligible) {
        // A positive flat count wins outright: flat_required 3 means 3 regardless of player
        // numbers. Otherwise an empty world still needs 1.
        if (this.flatRequired > 0) {
            return this.flatRequired;
        }
        if (eligible == 0) {
            return 1;
        }
        // For example, 7 eligible at 30% gives ceil(2.1) = 3. max keeps the result at least 1.
        int calc = (int) Math.ceil(eligible * this.percentRequired / 100.0);
        return Math.max(1, calc);
    }

    private boolean isNightTime(final long time) {
        // Both bounds are inclusive day-time ticks; times outside this range count as day.
        return time >= 12541L && time <= 23458L;
    }

    private boolean isEligiblePlayer(final Player p) {
        if (this.exemptSpectator && p.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        if (this.exemptCreative && p.getGameMode() == GameMode.CREATIVE) {
            return false;
        }
        return true;
    }

    private boolean isEligibleWorld(final World world) {
        if (world == null) {
            return false;
        }
        if (!this.enabledWorlds.isEmpty()) {
            // Names are compared lower-cased, matching how readConfig stores them.
            return this.enabledWorlds.contains(world.getName().toLowerCase());
        }
        return world.getEnvironment() == World.Environment.NORMAL;
    }

    private String applyColor(final String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    private void readConfig() {
        final FileConfiguration cfg = this.plugin.configManager().getModuleConfig(ID);
        final ConfigValidator v = new ConfigValidator(this.plugin.getLogger(), ID);
        // The percentage is passed through the validator with bounds 1 and 100.
        this.percentRequired = v.rangeInt("percent_required", cfg.getInt("percent_required", 50), 1, 100);
        // Negative values become 0, which selects the percentage rule in needed().
        this.flatRequired = Math.max(0, cfg.getInt("flat_required", 0));
        this.clearWeather = cfg.getBoolean("clear_weather", true);
        this.broadcastVote = cfg.getBoolean("broadcast_vote", true);
        this.broadcastSkip = cfg.getBoolean("broadcast_skip", true);
        this.exemptCreative = cfg.getBoolean("exempt_creative", true);
        this.exemptSpectator = cfg.getBoolean("exempt_spectator", true);
        this.voteMessage = cfg.getString("messages.vote",
                "&7[Sleep] &f{player} &7is sleeping. ({sleeping}/{needed})");
        this.skipMessage = cfg.getString("messages.skip", "&a[Sleep] &fSkipping the night...");

        // The set is emptied before refilling so that worlds removed from the config drop out on
        // reload. Null list entries are skipped.
        this.enabledWorlds.clear();
        final List<String> worlds = cfg.getStringList("enabled_worlds");
        for (String w : worlds) {
            if (w != null) {
                this.enabledWorlds.add(w.toLowerCase());
            }
        }
    }
}
