/*
 * Looks up Jobs plugin methods by reflection at enable time and uses them to tell whether a player
 * has a jobs record, which job names they hold, and whether such a player stands near a location.
 * Item drops near such a player can then be protected. onEnable must run first: each query returns
 * false or an empty set while the cached Method fields are null, which is also the state after
 * onDisable. The drop-protection switch, radius and despawn extension are read at enable and kept
 * in volatile fields, so readers on other threads see the written values.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class JobsRebornIntegration extends AbstractIntegration {

    public static final String ID = "jobsreborn";

    private Method getPlayerManager, getJobsPlayer, getJobProgression, getJob, getJobName;
    /**
     * These defaults apply until onEnable overwrites them from config.
     */
    private volatile boolean protectJobDrops = true;
    private volatile int protectRadius = 8;
    private volatile int extendDespawnSec = 30;

    public JobsRebornIntegration(final PerformanceXPlugin plugin) { super(plugin);
}

    @Override public String pluginName() { return "Jobs"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(this.plugin.getLogger(), "jobsreborn");
        this.protectJobDrops = getConfig().getBoolean("protect_job_drops", true);
        // The radius passes through the validator, with 8 given as the fallback value.
        this.protectRadius = v.positiveInt("protect_radius", getConfig().getInt("protect_radius", 8), 8);
        this.extendDespawnSec = getConfig().getInt("extend_despawn_seconds", 30);

        final Class<?> jobsCls = Class.forName("com.gamingmesh.jobs.Jobs");
        this.getPlayerManager = jobsCls.getMethod("getPlayerManager");
        // Invoked statically with a null target; getJobsPlayer is then looked up on the returned
        // manager's runtime class, so the lookup follows whatever class the manager actually is.
        final Object pm = this.getPlayerManager.invoke(null);
        this.getJobsPlayer = pm.getClass().getMethod("getJobsPlayer", Player.class);

        final Class<?> jobsPlayerCls = Class.forName("com.gamingmesh.jobs.container.JobsPlayer");
        this.getJobProgression = jobsPlayerCls.getMethod("getJobProgression");

        final Class<?> jobProgressionCls = Class.forName("com.gamingmesh.jobs.container.JobProgression");
        this.getJob = jobProgressionCls.getMethod("getJob");

        final Class<?> jobCls = Class.forName("com.gamingmesh.jobs.container.Job");
        this.getJobName = jobCls.getMethod("getName");
    }

    @Override
    protected void onDisable() throws Exception {
        this.getPlayerManager = null;
        this.getJobsPlayer = null;
        this.getJobProgression = null;
        this.getJob = null;
        this.getJobName = null;
    }

    /**
     * A player counts as having a job when the manager returns any jobs record, no matter how many
     * progressions it holds; every reflection failure yields false.
     */
    public boolean hasJob(final Player player) {
        if (player == null || this.getJobsPlayer == null) return false;
        try {
            final Object pm = this.getPlayerManager.invoke(null);
            if (pm == null) return false;
            final Object jp = this.getJobsPlayer.invoke(pm, player);
            return jp != null;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks each progression in the player's record, asks it for its job and that job's name, and
     * keeps only String names. A null job is skipped and duplicate names collapse in the set. Any
     * failure, including the List cast, gives the immutable empty set, so callers must not add to
     * an empty result.
     */
    public Set<String> getActiveJobNames(final Player player) {
        if (player == null || this.getJobsPlayer == null || this.getJobProgression == null) {
            return Collections.emptySet();
        }
        try {
            final Object pm = this.getPlayerManager.invoke(null);
            if (pm == null) return Collections.emptySet();
            final Object jp = this.getJobsPlayer.invoke(pm, player);
            if (jp == null) return Collections.emptySet();

            final List<?> progressions = (List<?>) this.getJobProgression.invoke(jp);
            if (progressions == null || progressions.isEmpty()) return Collections.emptySet();

            final Set<String> names = new HashSet<>();
            for (final Object prog : progressions) {
                final Object job = this.getJob.invoke(prog);
                if (job == null) continue;
                final Object name = this.getJobName.invoke(job);
                if (name instanceof String) names.add((String) name);
            }
            return names;
        } catch (final Throwable ignored) {
            return Collections.emptySet();
        }
    }

    public boolean hasJobPlayerNearby(final Location loc, final int radius) {
        if (loc == null || loc.getWorld() == null) return false;
        // Compares squared distances to avoid a square root; radius 8 gives 64, so a player 7
        // blocks away (49) counts and one 9 blocks away (81) does not.
        final int r2 = radius * radius;
        for (final Player p : Bukkit.getOnlinePlayers()) {
            // Players in another world are skipped first because Location.distanceSquared throws
            // for locations in different worlds.
            if (!p.getWorld().equals(loc.getWorld())) continue;
            if (p.getLocation().distanceSquared(loc) > r2) continue;
            if (hasJob(p)) return true;
        }
        return false;
    }

    /**
     * Returns false without scanning players when drop protection is switched off; otherwise it
     * checks within the configured radius.
     */
    public boolean shouldProtectItemNear(final Location loc) {
        if (!this.protectJobDrops) return false;
        return hasJobPlayerNearby(loc, this.protectRadius);
    }

    public boolean protectJobDrops() { return this.protectJobDrops; }

    public int protectRadius() { return this.protectRadius; }

    public int extendDespawnSeconds() { return this.extendDespawnSec; }
}
