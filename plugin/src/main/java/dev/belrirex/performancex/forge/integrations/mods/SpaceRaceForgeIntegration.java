/*
 * Accepts the Space Race integration only when its main class can be loaded, letting tryEnable
 * throw otherwise. The config handed to the constructor is not stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SpaceRaceForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "spacerace";

	public SpaceRaceForgeIntegration(ForgeConfig config) {}

	@Override public String id() { return ID; }
	@Override public String modId() { return "spacerace"; }

	@Override
	public void tryEnable() throws Throwable {
		// Probe a representative class of the mod.
		Class.forName("com.spacerace.SpaceRaceMod");
	}
}
