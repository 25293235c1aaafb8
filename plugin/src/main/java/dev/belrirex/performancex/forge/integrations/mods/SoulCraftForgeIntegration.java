/*
 * Reports SoulCraft as present only if its main class loads, with tryEnable propagating the lookup
 * failure otherwise. The constructor discards its config argument.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SoulCraftForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "soulcraft";

	public SoulCraftForgeIntegration(ForgeConfig config) {}

	@Override public String id() { return ID; }
	@Override public String modId() { return "soulcraft"; }

	@Override
	public void tryEnable() throws Throwable {
		Class.forName("com.soulcraft.SoulCraft");
	}
}
