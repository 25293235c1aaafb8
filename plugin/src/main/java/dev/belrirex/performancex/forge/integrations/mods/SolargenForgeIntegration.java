/*
 * Treats Solar Generators as available only if its main class can be loaded, and tryEnable throws
 * when it cannot. The constructor does not keep the config it is given.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SolargenForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "solargenerators";

	public SolargenForgeIntegration(ForgeConfig config) {}

	@Override public String id() { return ID; }
	@Override public String modId() { return "solargenerators"; }

	@Override
	public void tryEnable() throws Throwable {
		Class.forName("com.raoulvdberge.solarpower.SolarGenerators");
	}
}
