/*
 * Integration that is enabled only when its probe class can be loaded; it carries no options
 * beyond its id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FTBQuestsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "ftbquests_fab";

    public FTBQuestsFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // If this class is absent, ClassNotFoundException propagates out of tryEnable.
        Class.forName("dev.ftb.mods.ftbquests.FTBQuests");
    }
}
