/*
 * Records when the last vote event fired and reports whether votes are arriving and whether reward
 * work should wait. onEnable registers one MONITOR-priority executor on the first vote event class
 * that loads, and every firing stamps lastVoteMs. Callers then compare that stamp against a
 * 10-second window and a configured TPS floor. onDisable unregisters the executor and resets the
 * stamp, so the window reads inactive.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

/**
 * Detects active vote-processing windows so callers can defer rewards-related work while
 * votes are arriving and the server TPS is below a configurable threshold.
 */
public final class UltimateVotesIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "ultimatevotes";

    /**
     * Milliseconds since the epoch of the latest vote, with 0 meaning none seen. The event thread
     * writes it and callers read it, hence the atomic.
     */
    private final AtomicLong lastVoteMs = new AtomicLong(0L);
    /**
     * A vote counts as in progress for 10 seconds after its event fires.
     */
    private static final long VOTE_ACTIVE_WINDOW_MS = 10_000L;

    private volatile boolean deferRewardsOnLag = true;
    private volatile double voteRewardDeferTpsThreshold = 16.0;

    /** Candidate vote event classes, tried in order; the first that resolves is used. */
    private static final String[] VOTE_EVENT_CLASSES = {
        "com.craftaro.ultimatevotes.events.VoteEvent",
        "com.craftaro.ultimatevotes.event.VoteEvent",
        "com.craftaro.ultimatevotes.UltimateVotesVoteEvent"
    };

    public UltimateVotesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltimateVotes"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        deferRewardsOnLag = getConfig().getBoolean("defer_rewards_on_lag", true);
        // The raw config value and the fallback 16.0 both pass through the validator, which
        // supplies the stored threshold.
        voteRewardDeferTpsThreshold = v.positiveDouble("vote_reward_defer_tps_threshold",
            getConfig().getDouble("vote_reward_defer_tps_threshold", 16.0), 16.0);

        // If the main class cannot load, this throws and ends onEnable before any listener is
        // registered.
        Class.forName("com.craftaro.ultimatevotes.UltimateVotes");

        int registered = 0;
        // The break after a success means at most one class is listened to. Any error while
        // loading or registering a name moves on to the next one.
        for (String className : VOTE_EVENT_CLASSES) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Event> evtCls = (Class<? extends Event>) Class.forName(className);
                // The executor ignores the event's contents, so each firing of that class counts
                // as a vote. The false flag also delivers cancelled events.
                plugin.getServer().getPluginManager().registerEvent(evtCls, this, EventPriority.MONITOR,
                    new EventExecutor() {
                        @Override
                        public void execute(Listener listener, Event event) {
                            recordVote();
                        }
                    }, plugin, false);
                debug("Listening to UltimateVotes event: " + className);
                registered++;
                break;
            } catch (Throwable ignored) {
                // try the next candidate
            }
        }
        if (registered == 0) {
            debug("No UltimateVotes vote event class resolved; vote tracking inactive");
        }
    }

    @Override protected void onDisable() throws Exception {
        // Removes the executor, because it was registered with this object as its listener.
        HandlerList.unregisterAll(this);
        lastVoteMs.set(0L);
    }

    private void recordVote() {
        lastVoteMs.set(System.currentTimeMillis());
    }

    public boolean isVoteProcessingActive() {
        long last = lastVoteMs.get();
        // Example: with the last vote at 1000 ms, a read at 9000 ms gives 8000 < 10000, so true;
        // at 11000 ms it gives false.
        return last != 0L && (System.currentTimeMillis() - last) < VOTE_ACTIVE_WINDOW_MS;
    }

    public boolean shouldDeferRewards(double currentTps) {
        // All three must hold. With threshold 16.0 and a vote 3 s ago, TPS 15.2 defers but 16.0
        // does not, because the comparison is strict.
        return deferRewardsOnLag
            && isVoteProcessingActive()
            && currentTps < voteRewardDeferTpsThreshold;
    }

    public boolean isDeferRewardsOnLag()           { return deferRewardsOnLag; }
    public double  getVoteRewardDeferTpsThreshold(){ return voteRewardDeferTpsThreshold; }

    /** ms since last vote, or -1 if never seen. Useful for diagnostics. */
    public long getMillisSinceLastVote() {
        long last = lastVoteMs.get();
        return last == 0L ? -1L : System.currentTimeMillis() - last;
    }
}
