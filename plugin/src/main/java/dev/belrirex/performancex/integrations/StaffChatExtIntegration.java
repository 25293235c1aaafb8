package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Soft-depend shim — advertises the {@code staffchat_ext} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class StaffChatExtIntegration extends AbstractIntegration {

    /**
     * The key uses an underscore that the display name StaffChatExt lacks. Keep it exactly as
     * written wherever the key is matched.
     */
    public static final String ID = "staffchat_ext";

    public StaffChatExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StaffChatExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name must match the registered name StaffChatExt. A null result fails
        // enabling with an exception, and this class holds no state.
        if (plugin.getServer().getPluginManager().getPlugin("StaffChatExt") == null) {
            throw new Exception("StaffChatExt not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
