/*
 * Reads a mob-clear skip switch and a list of protected mob type strings, then requires the
 * Undergarden main class to be loadable. Callers can then ask whether an entity belongs to the mod
 * by inspecting its class's package name. tryEnable fills both settings and disable empties the
 * list.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class UndergardenForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "undergarden";

    private final ForgeConfig config;
    private boolean skipInMobClear = false;
    /**
     * Starts as an immutable empty list and is replaced by whatever list the config lookup
     * returns.
     */
    private List<String> undergardenMobTypesProtected = Collections.emptyList();

    public UndergardenForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "undergarden"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Unlike the other integrations, the config is read before the class check, so both fields
        // already hold configured values when Class.forName below throws. skip_in_mob_clear
        // defaults to false.
        this.skipInMobClear = ic != null
                ? ic.getBoolean("skip_in_mob_clear", false)
                : config.getBoolean("integrations.undergarden.skip_in_mob_clear", false);
        // Both branches return the config's string list under the key, from the integration
        // section when non-null, otherwise from the integrations.undergarden prefix.
        this.undergardenMobTypesProtected = ic != null
                ? ic.getStringList("undergarden_mob_types_protected")
                : config.getStringList("integrations.undergarden.undergarden_mob_types_protected");
        Class.forName("com.querna.theundergarden.TheUndergarden");
    }

    /**
     * Only the protected list is reset. skipInMobClear keeps its last value after disable.
     */
    @Override public void disable() {
        super.disable();
        this.undergardenMobTypesProtected = Collections.emptyList();
    }

    public boolean skipInMobClear() { return this.skipInMobClear; }
    public List<String> getUndergardenMobTypesProtected() { return this.undergardenMobTypesProtected; }

    /**
     * Matches by substring on the package name of the entity's runtime class. For example, a class
     * in com.querna.theundergarden.entity contains undergarden and returns true.
     */
    public boolean isUndergardenMob(final Entity entity) {
        // A null entity short-circuits to false before any reflection.
        if (entity == null) return false;
        // Any Throwable thrown while reading the package name is treated as "not an Undergarden
        // mob".
        try {
            final String pkg = entity.getClass().getPackageName();
            return pkg.contains("theundergarden") || pkg.contains("undergarden");
        } catch (final Throwable t) {
            return false;
        }
    }
}
