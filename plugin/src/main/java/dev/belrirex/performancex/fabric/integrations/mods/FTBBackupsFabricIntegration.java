/*
 * Integration whose enabling consists only of checking that one class is present; it has a
 * constant id and no options.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FTBBackupsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "ftbbackups2fab";

    public FTBBackupsFabricIntegration(FabricConfig config) { super(config); }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class when it is found and throws ClassNotFoundException
        // when it is not.
        Class.forName("dev.ftb.mods.ftbbackups2.FTBBackups2");
    }
}
