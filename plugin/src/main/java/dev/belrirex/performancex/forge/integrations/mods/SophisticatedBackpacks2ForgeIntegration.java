/*
 * Detects the Sophisticated Backpacks 2 mod by loading its main class, then records the enabled
 * toggle. The toggle comes from the per-integration section or, when none is returned, from
 * integrations.sophisticatedbackpacks2.enabled, with true as the fallback. isLoaded reports that
 * toggle until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SophisticatedBackpacks2ForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sophisticatedbackpacks2";

	private final ForgeConfig config;
	/**
	 * False until a successful tryEnable assigns the toggle, and set back to false by disable.
	 */
	private boolean loaded = false;

	public SophisticatedBackpacks2ForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "sophisticatedbackpacks2"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// The flag is assigned after this probe, so it is not set if the probe throws.
		Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks2");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.sophisticatedbackpacks2.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
