/*
 * Lets callers recognise Sophisticated Storage tiles, gated by a skip-from-throttler toggle.
 * tryEnable reads that toggle and then loads the mod's main class. isStorageTile looks only at the
 * toggle and at the tile's class and package names.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SophisticatedStorageForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "sophisticatedstorage";

	private final ForgeConfig config;
	private boolean skipStorageTilesFromThrottler = true;

	public SophisticatedStorageForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "sophisticatedstorage"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		// Set before the probe, so the toggle reflects config even when the class cannot be
		// loaded; disable leaves it unchanged.
		this.skipStorageTilesFromThrottler = c != null ? c.getBoolean("skip_storage_tiles_from_throttler", true) : this.config.getBoolean("integrations.sophisticatedstorage.skip_storage_tiles_from_throttler", true);
		Class.forName("net.p3pp3rf1y.sophisticatedstorage.SophisticatedStorage");
	}

	@Override
	public void disable() {
		super.disable();
	}

	public boolean skipStorageTilesFromThrottler() { return this.skipStorageTilesFromThrottler; }

	public boolean isStorageTile(Object tileEntity) {
		if (!this.skipStorageTilesFromThrottler || tileEntity == null) return false;
		try {
			final String className = tileEntity.getClass().getName();
			final String packageName = tileEntity.getClass().getPackageName();
			// Both are case-sensitive substring checks. A class named StorageControllerBlockEntity
			// in a package containing sophisticatedstorage matches, while the same name in another
			// mod's package does not.
			return className.contains("Storage") && packageName.contains("sophisticated");
		} catch (Throwable ignored) {
			return false;
		}
	}
}
