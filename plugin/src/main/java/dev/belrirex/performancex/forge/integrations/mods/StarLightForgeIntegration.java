/*
 * Enables the Starlight integration once its main class loads, then stores the enabled toggle. The
 * toggle comes from the per-integration section or from integrations.starlight_forge.enabled, with
 * true as the fallback. isLoaded returns it, and disable clears it after the base class disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StarLightForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "starlight_forge";

	private final ForgeConfig config;
	/**
	 * False until a successful tryEnable, and set back to false by disable.
	 */
	private boolean loaded = false;

	public StarLightForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "starlight_forge"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Runs before the flag is set. A ClassNotFoundException propagates to the caller.
		Class.forName("ca.spottedleaf.starlight.Starlight");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.starlight_forge.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
