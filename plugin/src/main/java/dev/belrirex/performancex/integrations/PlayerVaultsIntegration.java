/*
 * Reports whether an entity is close to a player who may be using a PlayerVaults inventory.
 * onEnable reads the settings and reflectively obtains the PlayerVaults instance and a method that
 * lists open inventories. isNearOpenVault calls that method, then scans the entity's world for
 * nearby players with a non-default inventory view. After onDisable clears the handles,
 * isNearOpenVault returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * Detects entities near players while PlayerVaults inventories are open.
 */
public final class PlayerVaultsIntegration extends AbstractIntegration {

    public static final String ID = "playervaults";

    private Object pluginInstance;
    private Method getInstance;
    private Method getOpenInventories;

    private volatile boolean skipVaultEntitiesFromCulling = true;
    private volatile int     vaultEntityDetectionRadius   = 2;

    public PlayerVaultsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerVaults"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "playervaults");
        skipVaultEntitiesFromCulling = getConfig().getBoolean("skip_vault_entities_from_culling", true);
        vaultEntityDetectionRadius   = v.positiveInt("vault_entity_detection_radius",
                getConfig().getInt("vault_entity_detection_radius", 2), 2);

        Class<?> pvClass = Class.forName("com.drtshock.playervaults.PlayerVaults");
        getInstance  = pvClass.getMethod("getInstance");
        pluginInstance = getInstance.invoke(null);
        // A null instance fails enable here, so once enable completes the later checks can rely on
        // pluginInstance being set.
        if (pluginInstance == null) throw new Exception("PlayerVaults#getInstance() returned null");

        // May be null. In that case enable still succeeds, but isNearOpenVault always returns
        // false.
        getOpenInventories = resolveOpenInventoriesMethod(pluginInstance.getClass());
        debug("Resolved getOpenInventories: " + (getOpenInventories != null ? getOpenInventories.getName() : "unavailable"));
    }

    @Override
    protected void onDisable() throws Exception {
        pluginInstance    = null;
        getInstance       = null;
        getOpenInventories = null;
    }

    /**
     * Tries three public no-argument method names in order and returns the first that exists, or
     * null when none does.
     */
    private Method resolveOpenInventoriesMethod(Class<?> cls) {
        for (String name : new String[]{"getOpenInventories", "getOpenVaults", "getViewers"}) {
            try { return cls.getMethod(name); } catch (NoSuchMethodException ignored) {}
        }
        return null;
    }

    /**
     * Returns {@code true} if any PlayerVaults inventory is open and the entity is within
     * the detection radius of a player in its world who has an open inventory view.
     */
    public boolean isNearOpenVault(Entity entity) {
        if (entity == null || pluginInstance == null || getOpenInventories == null) return false;
        try {
            Object result = getOpenInventories.invoke(pluginInstance);
            // The result must be a Collection. Anything else, or an empty collection, ends the
            // check before any player is scanned.
            if (!(result instanceof Collection<?> openInventories)) return false;
            if (openInventories.isEmpty()) return false;

            // Check if any player in the entity's world is near the entity
            double radiusSq = (double) vaultEntityDetectionRadius * vaultEntityDetectionRadius;
            for (Player player : entity.getWorld().getPlayers()) {
                try {
                    // If the player has any open inventory and is nearby, assume potential vault session
                    if (hasOpenView(player) &&
                            entity.getLocation().distanceSquared(player.getLocation()) <= radiusSq) {
                        return true;
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean hasOpenView(Player player) {
        if (player.getOpenInventory() == null) return false;
        InventoryType type = player.getOpenInventory().getType();
        // CRAFTING and CREATIVE are the types reported for a player's own inventory, so they do
        // not count as an open view.
        return type != InventoryType.CRAFTING && type != InventoryType.CREATIVE;
    }

    public boolean isSkipVaultEntitiesFromCulling() { return skipVaultEntitiesFromCulling; }
    public int     getVaultEntityDetectionRadius()   { return vaultEntityDetectionRadius; }
}
