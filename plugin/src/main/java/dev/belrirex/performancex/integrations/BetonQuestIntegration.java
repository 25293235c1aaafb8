/*
 * Reads three BetonQuest-related flags on enable and requires the BetonQuest plugin to be loaded.
 * It then answers entity and player questions from Bukkit metadata. Class.forName probes only
 * decide which metadata keys are checked; no BetonQuest method is ever called.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class BetonQuestIntegration extends AbstractIntegration {

    public static final String ID = "betonquest";

    /**
     * Plain fields written in onEnable and read through the getters. The initializers apply until
     * the first enable.
     */
    private boolean skipInMobClear      = true;
    private boolean skipInEntityLimiter = true;
    private boolean exemptConversingFromAfk = true;

    public BetonQuestIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BetonQuest"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before the presence check, so the values change even if enabling then
        // throws.
        skipInMobClear          = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter     = getConfig().getBoolean("skip_in_entity_limiter", true);
        exemptConversingFromAfk = getConfig().getBoolean("exempt_conversing_from_afk", true);

        Plugin p = plugin.getServer().getPluginManager().getPlugin("BetonQuest");
        if (p == null) throw new Exception("BetonQuest not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean skipInMobClear() { return skipInMobClear; }
    public boolean skipInEntityLimiter() { return skipInEntityLimiter; }
    public boolean exemptConversingFromAfk() { return exemptConversingFromAfk; }

    /** Checks NPC metadata to decide if the supplied Bukkit entity is a BetonQuest NPC. */
    public boolean isBetonQuestEntity(Entity e) {
        try {
            // When this class loads, only the NPC key is checked. When it cannot be found, the
            // catch also accepts BetonQuestNPC.
            Class.forName("org.betonquest.betonquest.compatibility.citizens.CitizensIntegration");
            return e.hasMetadata("NPC");
        } catch (Throwable t) {
            return e.hasMetadata("NPC") || e.hasMetadata("BetonQuestNPC");
        }
    }

    /** True if the player carries the BetonQuest conversation metadata. */
    public boolean isConversing(Player p) {
        try {
            // If the conversation class is absent, the answer is false whatever the metadata says.
            // Otherwise only the betonquest_conversing key decides.
            Class.forName("org.betonquest.betonquest.conversation.ConversationIO");
            return p.hasMetadata("betonquest_conversing");
        } catch (Throwable t) {
            return false;
        }
    }
}
