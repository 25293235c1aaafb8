/*
 * Enables the Stone Golem integration once its main class loads, then stores the enabled toggle.
 * The toggle is read from the per-integration section or from integrations.stonegolem.enabled,
 * defaulting to true. isLoaded returns it, and disable clears it after the base class disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StoneGolemForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "stonegolem";

	private final ForgeConfig config;
	/**
	 * False until a successful tryEnable assigns it, and reset by disable.
	 */
	private boolean loaded = false;

	public StoneGolemForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "stonegolem"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Runs before the flag is set. A ClassNotFoundException reaches the caller.
		Class.forName("com.stonegolem.StoneGolem");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.stonegolem.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
