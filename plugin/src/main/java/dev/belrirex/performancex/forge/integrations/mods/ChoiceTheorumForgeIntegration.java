/*
 * An integration for the choicetheorum mod that only checks that its main class can be found. It
 * stores no state and ignores the config it is given.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChoiceTheorumForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "choicetheorum";
    public ChoiceTheorumForgeIntegration(ForgeConfig config) {}
    @Override public String id() { return ID; }
    @Override public String modId() { return "choicetheorum"; }
    @Override public void tryEnable() throws Throwable { Class.forName("com.github.choicetheorum.ChoiceTheorum"); }
}
