/*
 * Reads two SlashBlade toggles once the mod's main class can be loaded, and exposes them through
 * isLoaded and protectBladeProjectiles. tryEnable uses the per-integration section from
 * integrationConfig when it returns one, and otherwise reads full dotted keys under
 * integrations.slashblade in the shared config. disable clears both flags after the base class
 * disables.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SlashBladeForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "slashblade";

	private final ForgeConfig config;
	/**
	 * Stays false on a first tryEnable whose class probe throws, because the assignment comes
	 * after the probe.
	 */
	private boolean loaded = false;
	/**
	 * Starts true, so protectBladeProjectiles reports true before tryEnable or disable has
	 * assigned it.
	 */
	private boolean protectBladeProjectiles = true;

	public SlashBladeForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "slashblade"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// The probe runs before the toggles are assigned. A ClassNotFoundException propagates to
		// the caller.
		Class.forName("mods.flammpfeil.slashblade.SlashBlade");
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.slashblade.enabled", true);
		this.protectBladeProjectiles = c != null ? c.getBoolean("protect_blade_projectiles", true) : this.config.getBoolean("integrations.slashblade.protect_blade_projectiles", true);
	}

	@Override
	public void disable() {
		super.disable();
		this.loaded = false;
		this.protectBladeProjectiles = false;
	}

	@Override public boolean isLoaded() { return this.loaded; }

	public boolean protectBladeProjectiles() { return this.protectBladeProjectiles; }
}
