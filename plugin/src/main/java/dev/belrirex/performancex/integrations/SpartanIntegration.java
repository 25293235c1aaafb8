/*
 * Grants timed exemptions for players through another plugin's static API, reached by reflection.
 * onEnable reads settings and resolves the add and remove methods and a set of types; exemptPlayer
 * calls add once per type, records the player, and schedules removal of that record when the
 * duration ends. unexemptPlayer revokes at once, and isExempted reads only the local record.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class SpartanIntegration extends AbstractIntegration {

    public static final String ID = "spartan";

    /**
     * Resolved in onEnable and nulled in onDisable; exemptPlayer and unexemptPlayer return early
     * while they are null.
     */
    private Method   addExemption;
    private Method   removeExemption;
    private Object[] hackTypes;
    private Class<?> hackTypeClass;

    /**
     * UUIDs granted here and not yet expired or revoked; consulted to skip repeat grants and to
     * answer isExempted.
     */
    private final Set<UUID> exemptedPlayers = ConcurrentHashMap.newKeySet();

    /** Latest grant per player, so an expiry task only clears the grant that scheduled it. */
    private final ConcurrentHashMap<UUID, Object> grantTokens = new ConcurrentHashMap<>();

    private volatile boolean exemptOnViewDistanceChange = true;
    private volatile boolean exemptOnLagAction = true;
    private volatile int     exemptDurationTicks = 200;

    public SpartanIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Spartan";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        exemptOnViewDistanceChange = getConfig().getBoolean("exempt_on_view_distance_change", true);
        exemptOnLagAction          = getConfig().getBoolean("exempt_on_lag_action", true);
        // The configured value, or 200 when the key is unset, goes through
        // ConfigValidator.positiveInt with 200 also passed as its last argument.
        exemptDurationTicks        = v.positiveInt("exempt_duration_ticks",
                getConfig().getInt("exempt_duration_ticks", 200), 200);

        Class<?> apiCls = Class.forName("me.vagdedes.spartan.api.SpartanAPI");
        hackTypeClass = Class.forName("me.vagdedes.spartan.system.Enums$HackType");
        addExemption    = apiCls.getMethod("addExemption",    Player.class, hackTypeClass, int.class);
        removeExemption = apiCls.getMethod("removeExemption", Player.class, hackTypeClass);

        try {
            // Prefers three named constants; if any lookup fails, all constants of the type are
            // used, and getEnumConstants gives null for a non-enum class, which makes both grant
            // methods return early.
            hackTypes = new Object[]{
                    Enum.valueOf((Class<Enum>) hackTypeClass, "SPEED"),
                    Enum.valueOf((Class<Enum>) hackTypeClass, "TIMER"),
                    Enum.valueOf((Class<Enum>) hackTypeClass, "FLY")
            };
        } catch (Throwable ignored) {
            hackTypes = hackTypeClass.getEnumConstants();
        }
    }

    @Override
    protected void onDisable() throws Exception {
        addExemption    = null;
        removeExemption = null;
        hackTypes       = null;
        hackTypeClass   = null;
        exemptedPlayers.clear();
    }

    public void exemptPlayer(Player player) {
        if (player == null || addExemption == null || hackTypes == null) return;
        // A player already recorded is skipped, so a second call during an exemption does not
        // extend it; if any invoke throws, the player is not recorded.
        if (exemptedPlayers.contains(player.getUniqueId())) return;
        try {
            for (Object hackType : hackTypes) {
                addExemption.invoke(null, player, hackType, exemptDurationTicks);
            }
            exemptedPlayers.add(player.getUniqueId());
            UUID id = player.getUniqueId();
            // Fresh token per grant. Example: granted at tick 0, revoked, granted again at tick
            // 50; the first task at tick 200 finds the newer token, so remove(id, token) fails and
            // the record stays until tick 250.
            Object token = new Object();
            grantTokens.put(id, token);
            // The local entry is cleared when Spartan's exemption ends. For example, with 200
            // ticks it is cleared after 200.
            plugin.getServer().getScheduler().runTaskLater(plugin,
                    () -> { if (grantTokens.remove(id, token)) exemptedPlayers.remove(id); },
                    (long) exemptDurationTicks);
        } catch (Throwable ignored) {
        }
    }

    public void unexemptPlayer(Player player) {
        if (player == null || removeExemption == null || hackTypes == null) return;
        // The local record is dropped first, regardless of whether the reflective calls succeed.
        exemptedPlayers.remove(player.getUniqueId());
        try {
            for (Object hackType : hackTypes) {
                removeExemption.invoke(null, player, hackType);
            }
        } catch (Throwable ignored) {
        }
    }

    public boolean isExempted(Player player) {
        return player != null && exemptedPlayers.contains(player.getUniqueId());
    }

    public boolean exemptOnViewDistanceChange() {
        return exemptOnViewDistanceChange;
    }

    public boolean exemptOnLagAction() {
        return exemptOnLagAction;
    }

    public int exemptDurationTicks() {
        return exemptDurationTicks;
    }
}
