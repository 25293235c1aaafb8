/*
 * Enables the Sound Physics Remastered integration once its main class loads, then stores the
 * enabled toggle from the per-integration section or from
 * integrations.sound_physics_remastered.enabled. isLoaded returns it, and disable clears it after
 * the base class disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * PerformanceX (Forge) — Sound Physics Remastered integration.
 */
public final class SoundPhysicsRemasteredForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sound_physics_remastered";

	private final ForgeConfig config;
	private boolean loaded = false;

	public SoundPhysicsRemasteredForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "sound_physics_remastered"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Probes SoundPhysicsMod, a different name in the same package as the classic
		// integration's SoundPhysics, so each integration detects its own mod.
		Class.forName("com.sonicether.soundphysics.SoundPhysicsMod");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.sound_physics_remastered.enabled", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }
}
