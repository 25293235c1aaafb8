/*
 * Counts down every entry in a map of tracked dropped items on a repeating async timer, and
 * extends, expires or relabels each one. On each pass, an entry whose item entity is gone is
 * dropped. Otherwise its deadline is pushed forward when an integration reports an AFK or
 * ability-active player nearby, and it is removed once the deadline passes. Any other entry gets
 * its countdown seconds and animation frame computed. Only when these change, or a particle beat
 * falls, is an entity task scheduled to hide, update or rebuild the label. start launches the
 * timer and stop cancels it.
 */
package dev.belrirex.performancex.modules.itemdespawn;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.AuraSkillsIntegration;
import dev.belrirex.performancex.integrations.CMIIntegration;
import dev.belrirex.performancex.integrations.EssentialsXIntegration;
import dev.belrirex.performancex.integrations.McMMOIntegration;
import dev.belrirex.performancex.modules.itemdespawn.rarity.Rarity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

/** Repeating ticker that counts down all tracked items and refreshes their labels. */
final class ItemDespawnTickLoop {

    private final PerformanceXPlugin plugin;
    private final ItemDespawnModule module;
    /**
     * Map shared with the module; entries are removed here through the iterator while other code
     * may add to it, which ConcurrentHashMap's weakly consistent iterator permits.
     */
    private final ConcurrentHashMap<UUID, TrackedItem> tracked;
    /**
     * Null whenever no timer is running.
     */
    private TaskHandle handle;
    private long periodTicks = 5;

    ItemDespawnTickLoop(PerformanceXPlugin plugin, ItemDespawnModule module,
                        ConcurrentHashMap<UUID, TrackedItem> tracked) {
        this.plugin = plugin;
        this.module = module;
        this.tracked = tracked;
    }

    void start(long periodTicks) {
        // Clamps the period to at least one tick, so 0 becomes 1; stop runs first so a restart
        // never leaves two timers running.
        this.periodTicks = Math.max(1, periodTicks);
        stop();
        handle = plugin.scheduler().repeatAsync(this.periodTicks, this.periodTicks, this::tick);
    }

    void stop() {
        if (handle != null) {
            // A failed cancel is swallowed and the handle is still cleared, so start can
            // reschedule.
            try { handle.cancel(); } catch (Throwable ignored) {}
            handle = null;
        }
    }

    private void tick() {
        // One timestamp per pass, so every item is judged against the same instant.
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, TrackedItem>> it = tracked.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, TrackedItem> e = it.next();
            TrackedItem t = e.getValue();
            Item item = t.item();
            // The weak reference may already be cleared, giving null.
            if (item == null || !item.isValid()) {
                // item entity is gone; drop it and clean up any leftover label.
                it.remove();
                Entity orphanLabel = t.label();
                if (orphanLabel != null) {
                    final Entity orphan = orphanLabel;
                    Runnable removeOrphan = () -> {
                        try { orphan.remove(); } catch (Throwable ignored) {}
                    };
                    // Label removal is handed to the label's own entity task instead of running on
                    // this async pass.
                    plugin.scheduler().runAtEntity(orphan, removeOrphan, removeOrphan);
                }
                continue;
            }

            // AFK / ability extension hooks.
            if (t.endsAt != Long.MAX_VALUE) {
                long afkExtend = afkExtendMs(item);
                // While the condition holds, the deadline is kept at least the extension ahead of
                // now, so it does not build up across passes.
                if (afkExtend > 0L) t.endsAt = Math.max(t.endsAt, now + afkExtend);
                // Both extensions go through max, so the larger wins: now=10000, endsAt=12000, AFK
                // 5000 gives 15000, then ability 3000 leaves 15000.
                long abExtend = abilityExtendMs(item);
                if (abExtend > 0L) t.endsAt = Math.max(t.endsAt, now + abExtend);
            }

            // Items with the Long.MAX_VALUE deadline never expire.
            if (t.endsAt != Long.MAX_VALUE && t.endsAt <= now) {
                // time's up — remove item + label.
                it.remove();
                // The entry is already out of the map, so later passes skip it even before this
                // task runs.
                plugin.scheduler().runAtEntity(item, () -> {
                    Entity l = t.label();
                    // If the item is already invalid, only a leftover valid label is removed.
                    if (item.isValid()) {
                        try { module.renderer().detach(item, l); } catch (Throwable ignored) {}
                        try { item.remove(); } catch (Throwable ignored) {}
                    } else if (l != null && l.isValid()) {
                        try { l.remove(); } catch (Throwable ignored) {}
                    }
                });
                continue;
            }

            // animation tick — bump counter and decide what (if anything) needs to happen.
            t.animTick++;
            Rarity r = t.rarity;
            // Frame index example: frameInterval 4, frameCount 3, animTick 9 gives (9/4)%3 = 2; no
            // frames or a single frame gives 0.
            int frameCount = (r == null || !r.hasFrames() || r.frameCount() <= 1)
                    ? 0 : (t.animTick / r.frameInterval) % r.frameCount();
            // Fires when animTick is a multiple of the interval, e.g. interval 10 fires at ticks
            // 10, 20, 30.
            boolean particleBeat = (r != null && r.hasParticles()
                    && (t.animTick % r.particleIntervalTicks == 0));

            // Rounds remaining time up to whole seconds: 1500 ms gives 2, 1 ms gives 1; infinite
            // items show -1.
            int secs = t.endsAt == Long.MAX_VALUE ? -1 : (int) (((t.endsAt - now) + 999) / 1000L);
            // When neither the text nor a particle beat is due, no entity task is scheduled at
            // all.
            boolean textChanged = (secs != t.lastSecondsShown) || (frameCount != t.lastAnimFrame);
            if (!textChanged && !particleBeat) continue;

            // label text and hide settings are computed here and captured by the entity task.
            t.lastSecondsShown = secs;
            t.lastAnimFrame = frameCount;
            // Text and hide settings are read now, so the task uses values from this pass.
            final String text = module.formatLabel(item, secs, r, frameCount);
            final boolean doHide = module.hideWhenNoPlayerNearby();
            // Squared so it compares directly with distanceSquared without a square root; a range
            // of 16 gives 256.
            final double hideRangeSq = (double) module.hidePlayerRange() * module.hidePlayerRange();
            plugin.scheduler().runAtEntity(item, () -> {
                // The item may have been untracked between scheduling and running.
                if (!module.isTracked(item)) return;
                if (doHide) {
                    boolean playerNear = false;
                    try {
                        for (Player p : item.getWorld().getPlayers()) {
                            if (item.getLocation().distanceSquared(p.getLocation()) <= hideRangeSq) {
                                playerNear = true; break;
                            }
                        }
                    } catch (Throwable ignored) { playerNear = true; /* fail-visible */ }
                    if (!playerNear) {
                        // hideLabel runs once per hidden stretch, not on every pass.
                        if (!t.labelHidden) {
                            t.labelHidden = true;
                            Entity l = t.label();
                            if (l != null && l.isValid()) {
                                try { module.renderer().hideLabel(item, l); } catch (Throwable ignored) {}
                            }
                        }
                        // Resetting the cached values to -1 makes the next pass see a change and
                        // schedule again, so the label is restored when a player returns.
                        t.lastSecondsShown = -1;
                        t.lastAnimFrame = -1;
                        return;
                    }
                    // Clearing the flag lets a later absence hide the label again.
                    t.labelHidden = false;
                }
                Entity l = t.label();
                if (l != null && l.isValid()) {
                    module.renderer().update(item, l, text);
                } else if (module.renderer().usesSeparateEntity()) {
                    // label entity vanished — rebuild it on the same task.
                    Entity fresh = module.renderer().attach(item, text);
                    // Replaces the dead weak reference with one to the rebuilt label.
                    if (fresh != null) t.labelRef = new WeakReference<>(fresh);
                } else {
                    // In-name renderers take a null label.
                    module.renderer().update(item, null, text);
                }
                if (particleBeat) {
                    try { r.spawnParticles(item.getLocation()); } catch (Throwable ignored) {}
                }
            });
        }
    }

    /**
     * The first integration reporting a nearby AFK player decides the extension, with EssentialsX
     * checked before CMI; any exception yields 0.
     */
    private long afkExtendMs(Item item) {
        if (plugin.integrationManager() == null) return 0L;
        try {
            Location loc = item.getLocation();

            EssentialsXIntegration ess = plugin.integrationManager()
                    .as("essentialsx", EssentialsXIntegration.class);
            if (ess != null && ess.isModuleEnabled("mob_despawn") && ess.hasAfkPlayerNearby(loc)) {
                return ess.afkItemDespawnExtendMs();
            }

            CMIIntegration cmi = plugin.integrationManager()
                    .as("cmi", CMIIntegration.class);
            if (cmi != null && cmi.isModuleEnabled("mob_despawn") && cmi.hasAfkPlayerNearby(loc)) {
                return cmi.afkItemDespawnExtendMs();
            }

            return 0L;
        } catch (Throwable ignored) { return 0L; }
    }

    /**
     * Each nearby check has its own try, so a failing McMMO check falls through to AuraSkills; 0
     * means no extension.
     */
    private long abilityExtendMs(Item item) {
        if (plugin.integrationManager() == null) return 0L;

        McMMOIntegration mcmmo = plugin.integrationManager()
                .as("mcmmo", McMMOIntegration.class);
        if (mcmmo != null && mcmmo.isModuleEnabled("mob_despawn")) {
            try {
                if (mcmmo.hasActiveAbilityPlayerNearby(item.getLocation())) {
                    return mcmmo.abilityItemDespawnExtendMs();
                }
            } catch (Throwable ignored) {}
        }

        AuraSkillsIntegration aura = plugin.integrationManager()
                .as("auraskills", AuraSkillsIntegration.class);
        if (aura != null && aura.isModuleEnabled("mob_despawn")) {
            try {
                if (aura.hasActiveAbilityPlayerNearby(item.getLocation())) {
                    return aura.abilityItemDespawnExtendMs();
                }
            } catch (Throwable ignored) {}
        }
        return 0L;
    }
}
