/*
 * Reads one rarity tier from a configuration section into final fields, filling a default for
 * every missing key or subsection, then exposes it through guard methods and effect helpers. Label
 * frames are copied into an unmodifiable list. When the particle, drop-sound or merge-sound
 * subsection is absent, that effect falls back to an inert state. The spawn and play helpers
 * resolve the configured names on every call and skip silently when a name does not resolve or the
 * location has no world.
 */
package dev.belrirex.performancex.modules.itemdespawn.rarity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Immutable snapshot of a single rarity tier. Built once (in {@link RarityTable#load})
 * and shared across every item that resolves to this tier.
 */
public final class Rarity {

    public final String id;
    /** Raw display string. */
    public final String display;
    private final List<String> labelFrames;          // empty if not animated
    public final int frameInterval;                   // at least 1

    private final String particleTypeName;
    private final int particleCount;
    private final double particleOffsetX, particleOffsetY, particleOffsetZ;
    private final double particleSpeed;
    public final int particleIntervalTicks;           // 0 = no particles for this tier

    private final String dropSoundName;
    private final float dropVolume, dropPitch;

    private final String mergeSoundName;
    private final float mergeVolume, mergePitch;

    public Rarity(String id, ConfigurationSection cfg) {
        this.id = id;
        // A tier with no display key shows its own id in white, so id rare gives <white>rare.
        this.display = cfg.getString("display", "<white>" + id);

        List<String> raw = cfg.getStringList("label_frames");
        this.labelFrames = Collections.unmodifiableList(new ArrayList<>(raw));
        // A zero or negative frame_interval is clamped, so 0 and -5 both become 1; a missing key
        // gives 10.
        this.frameInterval = Math.max(1, cfg.getInt("frame_interval", 10));

        ConfigurationSection pc = cfg.getConfigurationSection("particle");
        if (pc != null) {
            this.particleTypeName = pc.getString("type", "");
            // Negative counts are clamped to 0, which hasParticles treats as off.
            this.particleCount = Math.max(0, pc.getInt("count", 0));
            // Offsets default to 0.2 here and in the branch for a missing subsection. A tier that
            // sets only type, count and interval_ticks still gets a small spread.
            this.particleOffsetX = pc.getDouble("offset_x", 0.2);
            this.particleOffsetY = pc.getDouble("offset_y", 0.2);
            this.particleOffsetZ = pc.getDouble("offset_z", 0.2);
            this.particleSpeed = pc.getDouble("speed", 0.0);
            // A negative interval is clamped to 0, the value that disables particles for the tier.
            this.particleIntervalTicks = Math.max(0, pc.getInt("interval_ticks", 0));
        } else {
            this.particleTypeName = "";
            this.particleCount = 0;
            this.particleOffsetX = this.particleOffsetY = this.particleOffsetZ = 0.2;
            this.particleSpeed = 0.0;
            this.particleIntervalTicks = 0;
        }

        ConfigurationSection ds = cfg.getConfigurationSection("drop_sound");
        if (ds != null) {
            this.dropSoundName = ds.getString("sound", "");
            this.dropVolume = (float) ds.getDouble("volume", 1.0);
            this.dropPitch = (float) ds.getDouble("pitch", 1.0);
        } else {
            this.dropSoundName = "";
            this.dropVolume = 1.0f;
            this.dropPitch = 1.0f;
        }

        ConfigurationSection ms = cfg.getConfigurationSection("merge_sound");
        if (ms != null) {
            this.mergeSoundName = ms.getString("sound", "");
            this.mergeVolume = (float) ms.getDouble("volume", 1.0);
            this.mergePitch = (float) ms.getDouble("pitch", 1.0);
        } else {
            this.mergeSoundName = "";
            this.mergeVolume = 1.0f;
            this.mergePitch = 1.0f;
        }
    }

    public boolean hasFrames() { return !labelFrames.isEmpty(); }
    public int frameCount() { return labelFrames.size(); }
    /**
     * Call only when hasFrames is true, because an empty list makes the modulo divide by zero. The
     * index wraps: with 3 frames, animFrame 7 gives 7 % 3 = 1, the second frame. animFrame must
     * not be negative.
     */
    public String frameFormat(int animFrame) { return labelFrames.get(animFrame % labelFrames.size()); }

    /**
     * All three conditions must hold, so a tier with an interval and a type but count 0 spawns
     * nothing.
     */
    public boolean hasParticles() { return particleIntervalTicks > 0 && !particleTypeName.isEmpty() && particleCount > 0; }
    public boolean hasDropSound() { return dropSoundName != null && !dropSoundName.isEmpty(); }
    public boolean hasMergeSound() { return mergeSoundName != null && !mergeSoundName.isEmpty(); }

    public void spawnParticles(Location loc) {
        if (!hasParticles() || loc == null || loc.getWorld() == null) return;
        try {
            // The type name is upper-cased before lookup, so flame and FLAME both match. An
            // unknown name throws, and the catch below swallows it.
            Particle p = Particle.valueOf(particleTypeName.toUpperCase());
            loc.getWorld().spawnParticle(p, loc, particleCount,
                    particleOffsetX, particleOffsetY, particleOffsetZ, particleSpeed);
        } catch (Throwable ignored) { /* unknown particle type — skip */ }
    }

    public void playDropSound(Location loc) { playSound(loc, dropSoundName, dropVolume, dropPitch); }
    public void playMergeSound(Location loc) { playSound(loc, mergeSoundName, mergeVolume, mergePitch); }

    private static void playSound(Location loc, String name, float vol, float pitch) {
        if (name == null || name.isEmpty() || loc == null || loc.getWorld() == null) return;
        try {
            // The name is first tried as an upper-cased Sound enum constant. Only
            // IllegalArgumentException, which valueOf throws for an unknown constant, triggers the
            // retry with the original name as a raw sound key. Any other failure is dropped.
            Sound s = Sound.valueOf(name.toUpperCase());
            loc.getWorld().playSound(loc, s, vol, pitch);
        } catch (IllegalArgumentException e) {
            // Not a Sound enum constant: try it as a raw sound key.
            try {
                loc.getWorld().playSound(loc, name, vol, pitch);
            } catch (Throwable ignored) { /* unknown sound id — skip */ }
        } catch (Throwable ignored) {}
    }
}
