/*
 * Decides whether an entity object should be protected by testing it against two reflectively
 * loaded classes, each gated by its own config flag. tryEnable reads both flags first and then
 * resolves the classes. shouldProtect uses whatever that run left behind. The dragon class is
 * required and the sea-serpent class is optional. disable drops both references, so later checks
 * return false.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class IceAndFireFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "iceandfire";

    private boolean protectDragons = true;
    private boolean protectSeaSerpents = true;

    /**
     * Stays null until a candidate loads, and again after disable. shouldProtect treats null as no
     * match.
     */
    private Class<?> dragonClass;
    private Class<?> seaSerpentClass;

    public IceAndFireFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig cfg = this.integrationConfig();
        this.protectDragons = cfg == null || cfg.getBoolean("protect_dragons", true);
        this.protectSeaSerpents = cfg == null || cfg.getBoolean("protect_sea_serpents", true);

        final String[] dragonCandidates = {
                "com.github.alexthe666.iceandfire.entity.EntityDragon",
                "com.github.alexthe666.iceandfire.entity.DragonBase"
        };

        // The first candidate that loads wins. A ClassNotFoundException moves on to the next name,
        // while any other loading error propagates.
        for (final String dragonClassName : dragonCandidates) {
            try {
                this.dragonClass = Class.forName(dragonClassName);
                break;
            } catch (final ClassNotFoundException ignored) {
            }
        }

        // With no dragon class, enabling fails; the flags have already been updated above.
        if (this.dragonClass == null) {
            throw new ClassNotFoundException("Ice and Fire dragon entity class not found");
        }

        final String[] seaSerpentCandidates = {
                "com.github.alexthe666.iceandfire.entity.EntitySeaSerpent"
        };

        // Absence is tolerated here: seaSerpentClass stays null, and only dragons can then match
        // in shouldProtect.
        for (final String seaSerpentClassName : seaSerpentCandidates) {
            try {
                this.seaSerpentClass = Class.forName(seaSerpentClassName);
                break;
            } catch (final ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.dragonClass = null;
        this.seaSerpentClass = null;
    }

    public boolean shouldProtect(final Object entity) {
        if (entity == null) {
            return false;
        }

        // Dragons are checked first. Example: with protectDragons false, a dragon entity falls
        // through to the serpent check, which returns false unless it is also a sea-serpent
        // instance.
        if (this.protectDragons && this.dragonClass != null && this.dragonClass.isInstance(entity)) {
            return true;
        }

        return this.protectSeaSerpents && this.seaSerpentClass != null && this.seaSerpentClass.isInstance(entity);
    }
}
