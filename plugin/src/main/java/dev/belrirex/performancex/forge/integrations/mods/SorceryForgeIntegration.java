/*
 * Treats the Sorcery integration as available only when its main class can be loaded. tryEnable
 * throws otherwise, and the config passed to the constructor is not kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SorceryForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sorcery";

	public SorceryForgeIntegration(ForgeConfig config) {}

	@Override public String id() { return ID; }
	@Override public String modId() { return "sorcery"; }

	@Override
	public void tryEnable() throws Throwable {
		Class.forName("com.github.sorcery.Sorcery");
	}
}
