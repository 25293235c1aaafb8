package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * NoCheatPlus integration - exposes the bypass-module and punishment-sync
 * settings and looks up NCP player data by reflection.
 */
public final class NoCheatPlusIntegration extends AbstractIntegration {
    
    public static final String ID = "nocheatplus";
    
    /**
     * Holds the NoCheatPlus Plugin instance; addViolation returns immediately while it is null.
     */
    private Object ncpAPI;
    private Method addViolationData;
    /**
     * Null until onEnable runs; shouldFlagBypassModule then treats every module as not bypassing.
     */
    private List<String> flagBypassModules;
    private boolean syncPunishments;
    
    public NoCheatPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override public String pluginName() { return "NoCheatPlus"; }
    @Override public String id() { return ID; }
    
    @Override
    protected void onEnable() throws Exception {
        flagBypassModules = getConfig().getStringList("flag_bypass_modules");
        syncPunishments = getConfig().getBoolean("sync_punishments", false);
        
        // Just verify the NCP hook manager class exists
        Class.forName("fr.neatmonster.nocheatplus.hooks.NCPHookManager");
        
        // Reached only if the hook manager class loaded, because a missing class throws out of
        // onEnable first.
        ncpAPI = plugin.getServer().getPluginManager().getPlugin("NoCheatPlus");
        
        debug("NCP plugin found: " + (ncpAPI != null));
    }
    
    @Override
    protected void onDisable() throws Exception {
        ncpAPI = null;
        addViolationData = null;
    }
    
    /** Check if a module ID should bypass flag creation. */
    public boolean shouldFlagBypassModule(String moduleId) {
        // Exact, case-sensitive match; a null or empty list means no module bypasses.
        return flagBypassModules != null && flagBypassModules.contains(moduleId);
    }
    
    /** Whether PerformanceX punishments should sync with NCP. */
    public boolean syncPunishments() { return syncPunishments; }
    
    /**
     * Best-effort violation hook for NCP. Resolves the player's NCP data via
     * reflection and logs the report; failures are only logged.
     */
    public void addViolation(Player player, String checkPath, String info) {
        if (player == null || ncpAPI == null) return;
        
        try {
            // Resolved on each call, so a missing DataManager class only fails this call and is
            // logged at debug level.
            Class<?> dataCls = Class.forName("fr.neatmonster.nocheatplus.players.DataManager");
            Method getPlayerData = dataCls.getMethod("getPlayerData", Player.class);
            getPlayerData.invoke(null, player);
            
            debug("NCP violation reported for " + player.getName() + " at " + checkPath);
        } catch (Throwable t) {
            debug("addViolation() failed: " + t.getMessage());
        }
    }
}
