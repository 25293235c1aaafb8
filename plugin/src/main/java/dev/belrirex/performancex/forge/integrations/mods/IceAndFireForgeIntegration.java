/*
 * Decides whether Ice and Fire dragons and sea serpents should be protected. tryEnable reads the
 * protection flags and tier list from the integration section, using fixed defaults when no
 * section exists. It then resolves the entity classes by name, keeping the first candidate that
 * loads. A missing class is swallowed rather than thrown, so enabling does not fail on it, and the
 * matching check then returns false. shouldProtect combines each flag with an isInstance test.
 * disable clears the resolved classes.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class IceAndFireForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "iceandfire";

    private final ForgeConfig config;
    private boolean protectDragons;
    private boolean protectSeaSerpents;
    private boolean protectAllBossEntities;
    private List<String> protectTiers;

    /**
     * Resolved in tryEnable; null means no candidate loaded or the integration was disabled, and
     * the instance checks then return false.
     */
    private Class<?> dragonEntityClass;
    private Class<?> seaSerpentClass;
    private Class<?> hippogrifClass;

    public IceAndFireForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "iceandfire";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // Without a section, dragons and sea serpents are protected, all-boss protection is off
        // and the tier list is empty; the global config is not consulted on this path.
        protectDragons = cfg != null ? cfg.getBoolean("protect_dragons", true) : true;
        protectSeaSerpents = cfg != null ? cfg.getBoolean("protect_sea_serpents", true) : true;
        protectAllBossEntities = cfg != null ? cfg.getBoolean("protect_all_boss_entities", false) : false;
        protectTiers = cfg != null ? cfg.getStringList("protect_tiers") : Collections.emptyList();

        String[] dragonClassNames = new String[]{
            "com.github.alexthe666.iceandfire.entity.EntityDragon",
            "com.github.alexthe666.iceandfire.entity.DragonBase"
        };
        // Names are tried in order, and break keeps the first that loads; for example, if
        // EntityDragon is absent, DragonBase is tried next, and if neither exists the field stays
        // as it was.
        for (String cls : dragonClassNames) {
            try {
                dragonEntityClass = Class.forName(cls);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        String[] seaSerpentClassNames = new String[]{
            "com.github.alexthe666.iceandfire.entity.EntitySeaSerpent"
        };
        for (String cls : seaSerpentClassNames) {
            try {
                seaSerpentClass = Class.forName(cls);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing the class references makes isDragon and isSeaSerpent return false until
        // tryEnable resolves them again.
        dragonEntityClass = null;
        seaSerpentClass = null;
        hippogrifClass = null;
    }

    public boolean isDragon(Entity entity) {
        // isInstance also accepts subclasses of the resolved class, so every dragon variant
        // extending it matches.
        return entity != null && dragonEntityClass != null && dragonEntityClass.isInstance(entity);
    }

    public boolean isSeaSerpent(Entity entity) {
        return entity != null && seaSerpentClass != null && seaSerpentClass.isInstance(entity);
    }

    /**
     * Each type is protected only when its own flag is on; for example, a dragon with
     * protect_dragons false falls through to the sea-serpent test and returns false.
     * protectAllBossEntities is not used here and is exposed separately.
     */
    public boolean shouldProtect(Entity entity) {
        if (protectDragons && isDragon(entity)) return true;
        if (protectSeaSerpents && isSeaSerpent(entity)) return true;
        return false;
    }

    public boolean protectAllBossEntities() {
        return protectAllBossEntities;
    }
}
