/*
 * Reads one setting, exclude_animation_displays, and checks that a plugin named AnimationLib is
 * loaded. Other code reads the setting through the accessor; the field is volatile, so a value
 * written during enable is visible to readers on other threads.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AnimationLibIntegration extends AbstractIntegration {

    public static final String ID = "animationlib";

    private volatile boolean excludeAnimationDisplays = true;

    public AnimationLibIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnimationLib"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is updated even when enabling then
        // fails. The value defaults to true when the key is missing.
        excludeAnimationDisplays = getConfig().getBoolean("exclude_animation_displays", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AnimationLib");
        if (target == null) throw new Exception("AnimationLib plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean excludeAnimationDisplays() { return excludeAnimationDisplays; }
}
