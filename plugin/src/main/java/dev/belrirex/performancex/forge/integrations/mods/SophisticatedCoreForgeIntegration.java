/*
 * Enables the Sophisticated Core integration only when its main class loads. It then takes the
 * enabled toggle from the per-integration section, or from integrations.sophisticatedcore.enabled
 * in the shared config when no section is returned. isLoaded mirrors that toggle, and disable
 * resets it to false after the base class runs.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SophisticatedCoreForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sophisticatedcore";

	private final ForgeConfig config;
	/**
	 * Reads true by default once the probe succeeds, so only an explicit false in config keeps it
	 * off.
	 */
	private boolean loaded = false;

	public SophisticatedCoreForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "sophisticatedcore"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Runs before the flag is set. A ClassNotFoundException propagates to the caller.
		Class.forName("net.p3pp3rf1y.sophisticatedcore.SophisticatedCore");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.sophisticatedcore.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
