/*
 * Decides which Iron Chests tile entities a tile throttler should skip. tryEnable reads the
 * throttler flag and an optional list of exact class names, then resolves the mod's main class
 * under either of two package names. isTileEntityProtected matches against the configured names,
 * or against a substring when none are configured. disable clears the class reference and the name
 * set, and protectedTypes exposes a read-only view of that set.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LegacyIronChestsForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "ironchest";

    private final LegacyForgeConfig config;
    private boolean protectFromTileThrottler = true;
    /**
     * Exact fully qualified class names taken from protected_types. While the set is empty, the
     * substring fallback applies.
     */
    private Set<String> protectedTypes = new HashSet<>();

    private Class<?> ironChestClass;

    public LegacyIronChestsForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "ironchest";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectFromTileThrottler = ic != null
                ? ic.getBoolean("protect_from_tile_throttler", true)
                : config.getBoolean("integrations.ironchest.protect_from_tile_throttler", true);

        // protected_types is read only from the integration section. With no section nothing is
        // added, and an empty set leads matching to the substring fallback.
        if (ic != null) {
            List<String> types = ic.getStringList("protected_types");
            if (types != null && !types.isEmpty()) {
                this.protectedTypes.addAll(types);
            }
        }

        // Tries the first package name, then the second. ClassNotFoundException escapes tryEnable
        // only when both are missing.
        try {
            this.ironChestClass = Class.forName("com.progwml6.ironchest.IronChests");
        } catch (ClassNotFoundException ignored) {
            this.ironChestClass = Class.forName("net.progwml6.ironchest.IronChests");
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.ironChestClass = null;
        // Emptying the set means names dropped from config do not carry over into a later
        // tryEnable.
        this.protectedTypes.clear();
    }

    public boolean protectFromTileThrottler() {
        return protectFromTileThrottler;
    }

    public Set<String> protectedTypes() {
        // Read-only view over the live set, so it reflects later changes made by tryEnable or
        // disable.
        return Collections.unmodifiableSet(protectedTypes);
    }

    public boolean shouldProtectTileEntities() {
        // True only while the flag is on and the mod class has been resolved.
        return protectFromTileThrottler && ironChestClass != null;
    }

    public boolean isTileEntityProtected(String tileEntityClassName) {
        if (!protectFromTileThrottler || ironChestClass == null) {
            return false;
        }
        // Without configured types, fall back to matching any Iron Chests class name
        if (protectedTypes.isEmpty()) {
            return tileEntityClassName.contains("ironchest");
        }
        // Configured names switch matching to exact equality. With one configured name X, only a
        // tile whose class name equals X matches, even if other names contain "ironchest".
        return protectedTypes.contains(tileEntityClassName);
    }
}
