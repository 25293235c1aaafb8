/*
 * Enables the Slice & Dice integration when its main class loads, then reads whether it is on and
 * whether processing tiles should be throttled. Settings come from the section returned by
 * integrationConfig when there is one, otherwise from dotted keys under integrations.sliceanddice.
 * disable resets both flags and then hands off to the base class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * PerformanceX Forge — Slice &amp; Dice.
 */
public final class SliceAndDiceForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sliceanddice";

	private final ForgeConfig config;
	private boolean loaded = false;
	/**
	 * Initialised to false, while its config fallback is true, so the getter reports false until a
	 * successful tryEnable.
	 */
	private boolean throttleProcessingTiles = false;

	public SliceAndDiceForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override
	public String id() {
		return ID;
	}

	@Override
	public String modId() {
		return "sliceanddice";
	}

	@Override
	public void tryEnable() throws Throwable {
		// Probe the mod class before reading the toggles; a missing class
		// propagates to the caller.
		Class.forName("com.possible_triangle.sliceanddice.SliceAndDice");

		final ForgeConfig c = this.integrationConfig();
		this.loaded = c != null ? c.getBoolean("enabled", true) : this.config.getBoolean("integrations.sliceanddice.enabled", true);
		this.throttleProcessingTiles = c != null ? c.getBoolean("throttle_processing_tiles", true) : this.config.getBoolean("integrations.sliceanddice.throttle_processing_tiles", true);
	}

	@Override
	public void disable() {
		// Both flags are cleared before the base class disable runs rather than after it.
		this.loaded = false;
		this.throttleProcessingTiles = false;
		super.disable();
	}

	@Override
	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean throttleProcessingTiles() {
		return this.throttleProcessingTiles;
	}
}
