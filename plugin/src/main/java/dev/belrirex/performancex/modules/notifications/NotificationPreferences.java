package dev.belrirex.performancex.modules.notifications;

import dev.belrirex.performancex.PerformanceXPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persistent muted-set backed by {@code notifications.yml} in the plugin's
 * data folder. Stored as a flat list of UUID strings under {@code "muted"}.
 *
 * <p>Reads/writes go through a synchronized set for cheap lookup; saves are
 * blocking and called inline.</p>
 */
final class NotificationPreferences {

    private final PerformanceXPlugin plugin;
    private final File file;
    private final Set<UUID> muted = Collections.synchronizedSet(new HashSet<UUID>());

    NotificationPreferences(final PerformanceXPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "notifications.yml");
    }

    void load() {
        // Clearing first means a reload also drops ids no longer in the file, and a missing file
        // leaves nobody muted.
        muted.clear();
        if (!file.exists()) return;
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        List<String> raw = cfg.getStringList("muted");
        for (String s : raw) {
            // Entries that are not valid UUIDs are skipped silently and vanish from the file on
            // the next save.
            try { muted.add(UUID.fromString(s)); } catch (IllegalArgumentException ignored) { /* skip */ }
        }
    }

    void save() {
        FileConfiguration cfg = new YamlConfiguration();
        List<String> list = new ArrayList<String>(muted.size());
        // Iterating a synchronized set needs its lock; copying under it keeps the file write
        // outside the lock.
        synchronized (muted) {
            for (UUID id : muted) list.add(id.toString());
        }
        cfg.set("muted", list);
        try {
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save notifications.yml: " + ex.getMessage());
        }
    }

    boolean isMuted(final UUID id) {
        return id != null && muted.contains(id);
    }

    /**
     * Toggles the muted state for the player.
     *
     * @return true if the player is now receiving alerts, false if muted.
     */
    boolean toggle(final UUID id) {
        if (id == null) return false;
        boolean nowMuted;
        // Removal and insertion share one lock, so two concurrent toggles cannot both see the id
        // absent and both add it.
        synchronized (muted) {
            if (muted.remove(id)) {
                nowMuted = false;
            } else {
                muted.add(id);
                nowMuted = true;
            }
        }
        // Every change is written at once; if the write fails it is only logged and the in-memory
        // state stays changed.
        save();
        return !nowMuted;
    }

    /** Force a state. {@code true} = muted; {@code false} = will receive alerts. */
    void setMuted(final UUID id, final boolean mutedFlag) {
        if (id == null) return;
        if (mutedFlag) muted.add(id);
        else muted.remove(id);
        save();
    }
}
