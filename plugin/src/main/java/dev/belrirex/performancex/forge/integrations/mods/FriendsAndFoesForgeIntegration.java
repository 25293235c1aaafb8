/*
 * Wraps one mod as a Forge integration. It is loaded only when its main class resolves and its
 * enabled flag reads true, and disable resets that state after the base class's own disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FriendsAndFoesForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "friendsandfoes";

    private boolean loaded = false;

    public FriendsAndFoesForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Class.forName loads and initializes the class. A failure here throws out before loaded
        // is touched.
        Class.forName("com.faboslav.friendsandfoes.FriendsAndFoes");
        // With ic null and integrations.friendsandfoes.enabled set to false, loaded ends false
        // even though the class was found. True is passed as the fallback value.
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.friendsandfoes.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
