/*
 * Detects the mod by loading one of two candidate classes, then reads a single
 * projectile-protection flag that other code can query.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

public final class ImmersiveEngineeringSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "immersiveengineering";
    public static final String ENTITY_NAMESPACE = "immersiveengineering";

    private boolean protectProjectiles = true;

    public ImmersiveEngineeringSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        try {
            // If the first class is absent, the second is tried. A ClassNotFoundException from the
            // fallback propagates out of tryEnable and ends enabling before the config is read.
            Class.forName("blusunrize.immersiveengineering.api.IEApi");
        } catch (ClassNotFoundException ignored) {
            Class.forName("blusunrize.immersiveengineering.ImmersiveEngineering");
        }

        SpongeConfig c = integrationConfig();
        // A null config section means true.
        this.protectProjectiles = c == null || c.getBoolean("protect_projectiles", true);

        LOGGER.info("[PerformanceX] Immersive Engineering integration active.");
    }

    public boolean protectProjectiles() { return this.protectProjectiles; }
}
