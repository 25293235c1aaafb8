/*
 * Requires a loaded plugin registered as lowercase "libreforge" when enabling. It exposes one
 * config flag, throttle_effects_on_lag, through throttleEffectsOnLag(). The flag is read first, so
 * it is set even if the presence check then throws.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LibreForgeIntegration extends AbstractIntegration {

    public static final String ID = "libreforge";

    /**
     * Has no initializer, so it is false until onEnable runs, even though the config default is
     * true. Volatile for reads from other threads.
     */
    private volatile boolean throttleEffectsOnLag;

    public LibreForgeIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "libreforge";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        throttleEffectsOnLag = getConfig().getBoolean("throttle_effects_on_lag", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("libreforge");
        if (target == null) {
            throw new Exception("libreforge plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean throttleEffectsOnLag() {
        return throttleEffectsOnLag;
    }
}
