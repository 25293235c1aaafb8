/*
 * Records one config flag and confirms that a plugin named ChatReaction is loaded. The flag is
 * read from getConfig() before the presence check, so it is set even when the check then throws,
 * and a getter exposes it to other code.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ChatReaction integration. Reads config:
 *  - {@code skip_reaction_entities_on_lag} (default true)
 */
public final class ChatReactionIntegration extends AbstractIntegration {

    /** Stable integration id. */
    public static final String ID = "chatreaction";

    /**
     * This field has no initializer, so it reads false until onEnable runs, even though the config
     * default is true. Being volatile makes the write visible to threads that call the getter.
     */
    private volatile boolean skipReactionEntitiesOnLag;

    public ChatReactionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ChatReaction"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.skipReactionEntitiesOnLag = getConfig().getBoolean("skip_reaction_entities_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ChatReaction");
        if (target == null) {
            throw new Exception("ChatReaction plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipReactionEntitiesOnLag() { return skipReactionEntitiesOnLag; }
}
