/*
 * Adds no behaviour to `EntitySkipRules`; it gives the despawn module its own rules instance built
 * from the plugin.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.EntitySkipRules;

/** Mob-despawn extension of {@link EntitySkipRules}. */
public final class MobSkipRules extends EntitySkipRules {

    public MobSkipRules(PerformanceXPlugin plugin) {
        super(plugin);
    }
}
