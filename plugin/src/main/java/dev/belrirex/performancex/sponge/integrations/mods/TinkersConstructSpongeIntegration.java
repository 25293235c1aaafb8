/*
 * Detects the mod through its main class, then reads the slime and projectile protection flags and
 * logs once active.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

public final class TinkersConstructSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "tconstruct";
    public static final String ENTITY_NAMESPACE = "tconstruct";

    private boolean protectSlimes = true;
    private boolean protectProjectiles = true;

    public TinkersConstructSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws out of tryEnable here, so both flags keep their default true and
        // nothing is logged.
        Class.forName("slimeknights.tconstruct.TConstruct");

        SpongeConfig c = integrationConfig();
        // A null section gives true for both flags. Otherwise, true is passed as the getBoolean
        // default.
        this.protectSlimes = c == null || c.getBoolean("protect_slimes", true);
        this.protectProjectiles = c == null || c.getBoolean("protect_projectiles", true);

        LOGGER.info("[PerformanceX] Tinkers' Construct integration active.");
    }

    public boolean protectSlimes() { return this.protectSlimes; }
    public boolean protectProjectiles() { return this.protectProjectiles; }
}
