/*
 * Enables the Sound Filters integration when its main class loads, taking the enabled toggle from
 * the per-integration section or from integrations.soundfilters.enabled. isLoaded reports the
 * toggle, and disable sets it back to false after the base class disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * PerformanceX (Forge) — Sound Filters integration.
 */
public final class SoundFiltersForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "soundfilters";

	private final ForgeConfig config;
	/**
	 * False before any successful tryEnable, and also false when config sets enabled to false even
	 * though the mod is present.
	 */
	private boolean loaded = false;

	public SoundFiltersForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "soundfilters"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// The probe precedes the flag assignment. A ClassNotFoundException propagates to the caller.
		Class.forName("com.tmtravlr.soundfilters.SoundFiltersMod");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.soundfilters.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
