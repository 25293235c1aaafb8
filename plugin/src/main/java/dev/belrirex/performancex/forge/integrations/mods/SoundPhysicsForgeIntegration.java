/*
 * Enables the classic Sound Physics integration once its main class loads, then stores the enabled
 * toggle from the per-integration section or from integrations.soundphysics.enabled. isLoaded
 * returns the stored toggle, and disable clears it after the base class disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * PerformanceX (Forge) — Sound Physics (classic) integration.
 */
public final class SoundPhysicsForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "soundphysics";

	private final ForgeConfig config;
	private boolean loaded = false;

	public SoundPhysicsForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "soundphysics"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Loading the class first means a missing mod throws before loaded is touched, so isLoaded
		// stays false on a first attempt.
		Class.forName("com.sonicether.soundphysics.SoundPhysics");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.soundphysics.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
