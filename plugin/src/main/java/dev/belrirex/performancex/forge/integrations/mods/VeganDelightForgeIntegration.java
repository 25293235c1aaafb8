/*
 * Treats the integration as usable when one class can be loaded; it holds no fields and the
 * constructor's config argument is unused.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VeganDelightForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "vegandelight";

    public VeganDelightForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "vegandelight";
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class surfaces as ClassNotFoundException from this method.
        Class.forName("com.vegandelight.VeganDelight");
    }
}
