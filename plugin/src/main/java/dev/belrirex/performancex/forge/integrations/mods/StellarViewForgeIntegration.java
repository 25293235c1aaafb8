/*
 * Enables the Stellar View integration once its main class loads, then stores the enabled toggle.
 * The toggle is read from the per-integration section or from integrations.stellarview.enabled,
 * with true as the fallback. isLoaded returns it, and disable resets it after the base class
 * disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StellarViewForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "stellarview";

	private final ForgeConfig config;
	/**
	 * Remains false when the probe throws on a first attempt, and goes back to false after
	 * disable.
	 */
	private boolean loaded = false;

	public StellarViewForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "stellarview"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// The probe precedes the flag assignment. A missing class propagates as an exception.
		Class.forName("net.povstalec.stellarview.StellarView");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.stellarview.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
