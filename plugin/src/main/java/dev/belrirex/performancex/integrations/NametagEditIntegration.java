/*
 * Reads two skip flags from its config section and then requires a class from the nametag plugin
 * to load. The flags are volatile and exposed through getters, so any thread can read the latest
 * values. Both default to true.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class NametagEditIntegration extends AbstractIntegration {

    public static final String ID = "nametageedit";

    private volatile boolean skipInEntityCulling = true;

    private volatile boolean skipInPacketLimiter = true;

    public NametagEditIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "NametagEdit"; }

    @Override
    protected void onEnable() throws Exception {
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInPacketLimiter = getConfig().getBoolean("skip_in_packet_limiter", true);

        // Class.forName throws ClassNotFoundException when the class is absent, which fails
        // enable; the flags above are already updated from config by then.
        Class.forName("com.nametagedit.plugin.NametagEdit");
    }

    @Override protected void onDisable() throws Exception { }

    public boolean isSkipInEntityCulling() { return skipInEntityCulling; }
    public boolean isSkipInPacketLimiter() { return skipInPacketLimiter; }
}
