/*
 * Reports Macaw's Windows as loaded when its main class resolves and the configured enabled flag,
 * which defaults to true, allows it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MacawsWindowsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "macaws_windows";

    private final ForgeConfig config;
    private boolean loaded = false;

    public MacawsWindowsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "macaws_windows";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // Probing precedes the config read, so loaded can only become true when the class is
        // present.
        Class.forName("com.mcwmacaws.windows.McwWindows");
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.macaws_windows.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing loaded makes isLoaded false after disable, whatever the config said.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
