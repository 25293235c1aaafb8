/*
 * Detects the mod with id terrablender2 by loading its main class. It reads no configuration and
 * holds no fields beyond its id.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TerraBlenderExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "terrablender2";

    public TerraBlenderExtForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "terrablender2"; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class propagates as ClassNotFoundException, which is how this integration
        // signals the mod is absent.
        Class.forName("com.github.terrablender.TerraBlender");
    }
}
