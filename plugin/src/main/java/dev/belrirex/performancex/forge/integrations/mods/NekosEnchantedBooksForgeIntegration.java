/*
 * Marks the integration loaded only after the mod's main class loads and the enabled setting
 * allows it. A missing class aborts tryEnable with ClassNotFoundException and leaves the loaded
 * flag unchanged, while disable sets it back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NekosEnchantedBooksForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "nekosenchantedbooks";

    private final ForgeConfig config;
    private boolean loaded = false;

    public NekosEnchantedBooksForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "nekosenchantedbooks";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("com.nekos.nekosenchantedbooks.NekosEnchantedBooks");
        // A missing key counts as enabled in both the section and the root-config fallback, so an
        // unconfigured install is loaded whenever the class exists.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.nekosenchantedbooks.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
