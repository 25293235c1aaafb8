/*
 * Detects the mod through its API class and reads two entity-protection flags, logging once
 * enabled.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

public final class MekanismSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "mekanism";
    public static final String ENTITY_NAMESPACE = "mekanism";

    private boolean protectRobits = true;
    private boolean protectFlameEntities = false;

    public MekanismSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("mekanism.api.MekanismAPI");

        SpongeConfig c = integrationConfig();
        // Robit protection is opt-out: a null section, or true passed as the default, gives true.
        this.protectRobits = c == null || c.getBoolean("protect_robits", true);
        // Flame protection is opt-in: && with a default of false means a null section yields
        // false, unlike every other flag in these integrations.
        this.protectFlameEntities = c != null && c.getBoolean("protect_flame_entities", false);

        LOGGER.info("[PerformanceX] Mekanism integration active.");
    }

    public boolean protectRobits() { return this.protectRobits; }
    public boolean protectFlameEntities() { return this.protectFlameEntities; }
}
