/*
 * Accepts Spice of Life only when its main class can be loaded; otherwise the lookup exception
 * leaves tryEnable. The config given to the constructor is dropped.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SpiceOfLifeForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "spiceoflife";

	public SpiceOfLifeForgeIntegration(ForgeConfig config) {}

	@Override public String id() { return ID; }
	@Override public String modId() { return "spiceoflife"; }

	@Override
	public void tryEnable() throws Throwable {
		// Probe the mod's main class.
		Class.forName("squeek502.spiceoflife.SpiceOfLife");
	}
}
