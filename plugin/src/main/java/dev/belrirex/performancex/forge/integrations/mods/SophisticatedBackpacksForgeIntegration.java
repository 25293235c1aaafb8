/*
 * Lets callers recognise Sophisticated Backpacks tiles, gated by a skip-from-throttler toggle.
 * tryEnable reads the toggle first, then loads the mod's main class and keeps it. disable drops
 * that class reference, which makes isBackpackTile answer false from then on.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SophisticatedBackpacksForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sophisticated-backpacks";

	private final ForgeConfig config;
	private boolean skipBackpackTilesFromThrottler = true;
	/**
	 * Non-null only after the class probe succeeds. It serves only as an on/off marker in
	 * isBackpackTile and is never used to test the tile's type.
	 */
	private Class<?> sophisticatedBackpacksClass;

	public SophisticatedBackpacksForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "sophisticatedbackpacks"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Assigned before the probe, so a failed probe still leaves the toggle updated from
		// config.
		this.skipBackpackTilesFromThrottler = c != null ? c.getBoolean("skip_backpack_tiles_from_throttler", true) : this.config.getBoolean("integrations.sophisticated-backpacks.skip_backpack_tiles_from_throttler", true);
		this.sophisticatedBackpacksClass = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks");
	}

	@Override
	public void disable() {
		super.disable();
		this.sophisticatedBackpacksClass = null;
	}

	public boolean isSkipBackpackTilesFromThrottler() { return this.skipBackpackTilesFromThrottler; }

	public boolean isBackpackTile(Object tileEntity) {
		if (!this.skipBackpackTilesFromThrottler || tileEntity == null || this.sophisticatedBackpacksClass == null) return false;
		try {
			final String className = tileEntity.getClass().getName();
			// Case-sensitive substring tests on the full class name: a name in a
			// sophisticatedbackpacks package matches only if it also contains a capitalised
			// Backpack, since the lowercase package segment does not satisfy that test.
			return className.contains("Backpack") && className.contains("sophisticated");
		} catch (Throwable ignored) {
			return false;
		}
	}
}
