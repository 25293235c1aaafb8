/*
 * Uses the id ironsspellbooks for both id and modId, and enables only when the mod's main class
 * loads through Class.forName; no settings are read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IronsSpellbooksForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ironsspellbooks";
    
    public IronsSpellbooksForgeIntegration(ForgeConfig config) {}
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "ironsspellbooks";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("io.redspace.ironsspellbooks.IronsSpellbooks");
    }
}
