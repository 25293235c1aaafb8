// Stand-in for FancyHolograms (not the real product), written from the plug-in's callers.
package de.oliver.fancyholograms;

import de.oliver.fancyholograms.api.FancyHologramsPlugin;
import de.oliver.fancyholograms.api.HologramManager;
import de.oliver.fancyholograms.api.data.HologramData;
import de.oliver.fancyholograms.api.hologram.Hologram;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named FancyHolograms: holds the hologram manager and answers {@code /hologram list}. */
public final class FancyHolograms extends JavaPlugin implements FancyHologramsPlugin {
    private static volatile FancyHolograms instance;
    private final HologramManager hologramManager = new HologramManager();

    public static FancyHolograms instance() { return instance; }

    @Override public HologramManager getHologramManager() { return hologramManager; }

    @Override
    public void onEnable() {
        instance = this;
        Command list = new Command("hologram", "FancyHolograms", "/hologram list", List.of("holograms")) {
            @Override public boolean execute(CommandSender sender, String label, String[] args) {
                // Only "/hologram list" is handled: every other argument prints the usage, whereas
                // the real FancyHolograms command also creates, edits and removes holograms.
                if (args.length != 1 || !"list".equalsIgnoreCase(args[0])) {
                    sender.sendMessage("Usage: " + getUsage());
                    return true;
                }
                List<Hologram> all = List.copyOf(hologramManager.getHolograms());
                sender.sendMessage("Holograms: " + all.size());
                for (Hologram h : all) {
                    HologramData d = h.getData();
                    Location l = d.getLocation();
                    sender.sendMessage(" " + d.getName() + " @ " + l.getWorld().getName() + " " + l.getX() + "," + l.getY() + "," + l.getZ()
                            + (h.isSpawned() ? " " + h.shownText() : " (not spawned)"));
                }
                return true;
            }
        };
        commandMap().register("fancyholograms", list);
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    /** Paper exposes the server's command map as Server#getCommandMap. */
    private CommandMap commandMap() {
        try {
            return (CommandMap) getServer().getClass().getMethod("getCommandMap").invoke(getServer());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("server has no command map", e);
        }
    }
}
