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

/**
 * Single async tick. Per tracked item it computes the remaining seconds, the animation frame
 * and whether rarity particles are due, then dispatches ONE {@code scheduler.runAtEntity} that
 * does everything touching the item/labels on its owning thread: AFK/ability extension,
 * label visibility by player proximity, the label update, and particles.
 *
 * <p>Doing all item work inside that one entity task keeps it ordered after any other
 * entity tasks already queued for the item, such as {@code ItemDespawnModule.stripLabelPassengers()}.</p>
 */
final class ItemDespawnTickLoop {
    private final PerformanceXPlugin plugin;
    private final ConcurrentHashMap<UUID, TrackedItem> tracked;
    private final ItemDespawnModule module;
    private TaskHandle handle;
    private long periodTicks = 5L;

    ItemDespawnTickLoop(PerformanceXPlugin plugin, ItemDespawnModule module, ConcurrentHashMap<UUID, TrackedItem> tracked) {
        this.plugin = plugin;
        this.module = module;
        this.tracked = tracked;
    }

    void start(long periodTicks) {
        // The period is clamped to at least one tick. stop() runs before rescheduling, so only one
        // repeating task ever drives this loop.
        this.periodTicks = Math.max(1L, periodTicks);
        stop();
        this.handle = plugin.scheduler().repeatAsync(this.periodTicks, this.periodTicks, this::tick);
    }

    void stop() { if (handle != null) { try { handle.cancel(); } catch (Throwable ignored) { } handle = null; } }

    private void tick() {
        long now = System.currentTimeMillis();
        // A ConcurrentHashMap iterator tolerates concurrent changes and supports remove() during
        // the walk.
        for (Iterator<Map.Entry<UUID, TrackedItem>> it = tracked.entrySet().iterator(); it.hasNext(); ) {
            final TrackedItem entry = it.next().getValue();
            final Item item = entry.item();
            // The item is gone, but its label entity may still exist, so it is removed separately.
            if (item == null || !item.isValid()) { it.remove(); removeOrphanedLabel(entry); continue; }

            // Long.MAX_VALUE marks an item with no countdown. Such an item never expires here.
            final boolean expired = entry.endsAt != Long.MAX_VALUE && entry.endsAt <= now;
            if (expired) {
                // The entry leaves the map before the entity task is queued, so later ticks cannot
                // queue a second removal.
                it.remove();
                // Final removal runs on the item's own thread.
                plugin.scheduler().runAtEntity(item, () -> {
                    Entity label = entry.label();
                    if (item.isValid()) {
                        // Detach the label before removing the item.
                        try { module.renderer().detach(item, label); } catch (Throwable ignored) { }
                        module.stripLabelPassengers(item);
                        try { item.remove(); } catch (Throwable ignored) { }
                    } else if (label != null && label.isValid()) {
                        try { label.remove(); } catch (Throwable ignored) { }
                    }
                });
                continue;
            }

            entry.animTick++;

            final Rarity rarity = entry.rarity;
            // The frame advances once every frameInterval loop ticks and wraps. For example,
            // animTick 7 with interval 2 and 3 frames gives (7/2)%3 = 0.
            final int currentFrame = (rarity != null && rarity.hasFrames() && rarity.frameCount() > 1)
                    ? (entry.animTick / rarity.frameInterval) % rarity.frameCount() : 0;
            final boolean spawnParticles = rarity != null && rarity.hasParticles()
                    && (entry.animTick % rarity.particleIntervalTicks) == 0;

            // This rounds the remaining time up to whole seconds. For example, 1500 ms gives
            // (1500+999)/1000 = 2, and 1 ms gives 1. Items with no timer show -1.
            final int secs = entry.endsAt == Long.MAX_VALUE
                    ? -1 : (int) ((entry.endsAt - now + 999L) / 1000L);
            final boolean labelChanged = secs != entry.lastSecondsShown || currentFrame != entry.lastAnimFrame;
            // No entity task is queued when neither the shown text nor the particle timing
            // changed.
            if (!labelChanged && !spawnParticles) continue;
            entry.lastSecondsShown = secs; entry.lastAnimFrame = currentFrame;

            final String text = module.formatLabel(item, secs, rarity, currentFrame);
            final boolean doHide = module.hideWhenNoPlayerNearby();
            // The squared range is compared against squared distances. For example, a range of 16
            // gives 256.
            final double hideRangeSq = (double) module.hidePlayerRange() * module.hidePlayerRange();
            // Everything that touches this item runs in ONE entity task (see class javadoc).
            plugin.scheduler().runAtEntity(item, () -> {
                // The item may have stopped being tracked between this dispatch and the task
                // running.
                if (!module.isTracked(item)) return;

                // AFK/ability extension is checked whenever this task runs; while it applies the
                // label is marked stale so the task runs again next tick, and the timer is paused
                // by pushing the end time forward.
                if (entry.endsAt != Long.MAX_VALUE
                        && (afkExtendMs(item) > 0L || abilityExtendMs(item) > 0L)) {
                    // Only whether an extension source applies matters here, not how many
                    // milliseconds it returns. The end time moves forward by one loop period, at
                    // 50 ms per tick: a period of 5 ticks adds 250 ms, which keeps the countdown
                    // frozen.
                    entry.endsAt += periodTicks * 50L;
                    entry.lastSecondsShown = -1;
                }

                // Hide the label when no player in the item's world is within range.
                if (doHide) {
                    boolean playerNear = true;
                    try {
                        // playerNear stays true if the world or location lookup throws, so the
                        // label stays visible.
                        playerNear = false;
                        for (Player p : item.getWorld().getPlayers()) {
                            if (item.getLocation().distanceSquared(p.getLocation()) <= hideRangeSq) {
                                playerNear = true;
                                break;
                            }
                        }
                    } catch (Throwable ignored) { playerNear = true; } // fail open: keep the label visible
                    if (!playerNear) {
                        // Hide the label once, then force a refresh when a player comes back.
                        if (!entry.labelHidden) {
                            entry.labelHidden = true;
                            Entity lbl = entry.label();
                            if (lbl != null && lbl.isValid()) {
                                try { module.renderer().hideLabel(item, lbl); } catch (Throwable ignored) { }
                            }
                        }
                        entry.lastSecondsShown = -1;
                        // A frame is always 0 or more, so -1 never matches and the next visible
                        // tick is forced to redraw the label.
                        entry.lastAnimFrame = -1;
                        return;
                    }
                    entry.labelHidden = false;
                }

                // Update the live label; for the separate-entity strategy a missing label is
                // re-attached and its new reference stored.
                final Entity label = entry.label();
                if (label != null && label.isValid()) {
                    module.renderer().update(item, label, text);
                } else if (module.renderer().usesSeparateEntity()) {
                    Entity fresh = module.renderer().attach(item, text);
                    // Only a weak reference to the new label is kept.
                    if (fresh != null) entry.labelRef = new WeakReference<>(fresh);
                } else {
                    module.renderer().update(item, null, text);
                }
                if (spawnParticles) {
                    try { rarity.spawnParticles(item.getLocation()); } catch (Throwable ignored) { }
                }
            });
        }
    }

    /** Extra milliseconds to keep an item near an AFK player via EssentialsX or CMI, or 0 if no source applies. */
    private long afkExtendMs(Item item) {
        if (plugin.integrationManager() == null) return 0L;
        try {
            Location loc = item.getLocation();
            EssentialsXIntegration ess = plugin.integrationManager().as("essentialsx", EssentialsXIntegration.class);
            // EssentialsX is checked first. CMI is consulted only when EssentialsX gives no
            // extension.
            if (ess != null && ess.isModuleEnabled("item-despawn") && ess.hasAfkPlayerNearby(loc)) return ess.afkItemDespawnExtendMs();
            CMIIntegration cmi = plugin.integrationManager().as("cmi", CMIIntegration.class);
            if (cmi != null && cmi.isModuleEnabled("item-despawn") && cmi.hasAfkPlayerNearby(loc)) return cmi.afkItemDespawnExtendMs();
        } catch (Throwable ignored) { }
        return 0L;
    }

    private long abilityExtendMs(Item item) {
        if (plugin.integrationManager() == null) return 0L;
        McMMOIntegration mcmmo = plugin.integrationManager().as("mcmmo", McMMOIntegration.class);
        if (mcmmo != null && mcmmo.isModuleEnabled("item-despawn")) {
            try {
                if (mcmmo.hasActiveAbilityPlayerNearby(item.getLocation())) return mcmmo.abilityItemDespawnExtendMs();
            } catch (Throwable ignored) { }
        }
        // AuraSkills is reached only when mcMMO is absent, disabled, failed, or found no active
        // ability nearby.
        AuraSkillsIntegration auraSkills = plugin.integrationManager().as("auraskills", AuraSkillsIntegration.class);
        if (auraSkills != null && auraSkills.isModuleEnabled("item-despawn")) {
            try {
                if (!auraSkills.hasActiveAbilityPlayerNearby(item.getLocation())) return 0L;
                return auraSkills.abilityItemDespawnExtendMs();
            } catch (Throwable ignored) { }
        }
        return 0L;
    }

    /** Removes a label that outlived its item. */
    private void removeOrphanedLabel(TrackedItem entry) {
        final Entity orphanLabel = entry.label();
        if (orphanLabel == null) return;
        Runnable removeOrphan = new Runnable() {
            @Override
            public void run() {
                try { orphanLabel.remove(); } catch (Throwable ignored) { }
            }
        };
        // The same removal runnable is passed in both callback positions.
        plugin.scheduler().runAtEntity(orphanLabel, removeOrphan, removeOrphan);
    }
}
