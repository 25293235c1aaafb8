/*
 * Reads boss-protection settings for Soulslike Weaponry and offers a package-name test for its
 * entities. tryEnable loads both settings first, then tries each candidate main class in turn, and
 * throws ClassNotFoundException if none loads. isSoulsBoss does not depend on whether the
 * integration is enabled.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * PerformanceX (Forge) — Soulslike Weaponry integration.
 *
 * The mod id is {@code soulslikew}.
 */
public final class SoulslikeWeaponryForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "soulslikew";

	private final ForgeConfig config;
	private boolean bossAlwaysProtected = true;
	/**
	 * The initial 32 equals the config fallback, so the getter returns 32 before tryEnable as well
	 * as when the key is unset.
	 */
	private int bossProtectionRadius = 32;

	public SoulslikeWeaponryForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }

	@Override public String modId() { return "soulslikew"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();

		this.bossAlwaysProtected = c != null
				? c.getBoolean("boss_always_protected", true)
				: this.config.getBoolean("integrations.soulslikew.boss_always_protected", true);
		this.bossProtectionRadius = c != null
				? c.getInt("boss_protection_radius", 32)
				: this.config.getInt("integrations.soulslikew.boss_protection_radius", 32);

		// Probe for a representative main class.
		String[] candidates = {
				"com.mariusbinary.soulslikew.SoulslikeWeaponry",
				"net.soulslike.Soulslikew"
		};
		// Set by the first candidate that loads; the break means later candidates are not probed.
		boolean found = false;
		for (final String clazz : candidates) {
			try {
				Class.forName(clazz);
				found = true;
				break;
			} catch (ClassNotFoundException ignored) {
				// try the next one
			}
		}
		// Reached with found still false only when every candidate threw ClassNotFoundException.
		// Other errors from Class.forName, such as linkage errors, propagate directly.
		if (!found) {
			throw new ClassNotFoundException("Could not locate SoulslikeWeaponry main class");
		}
	}

	@Override
	public void disable() {
		super.disable();
	}

	public boolean bossAlwaysProtected() { return this.bossAlwaysProtected; }
	public int getBossProtectionRadius() { return this.bossProtectionRadius; }

	/**
	 * Identifies Soulslike entities by their package name.
	 */
	public boolean isSoulsBoss(Entity entity) {
		if (entity == null) return false;
		try {
			// Matches any entity whose package name contains lowercase soulslike, boss or not. For
			// example, a class in a package ending soulslikew.entity returns true.
			return entity.getClass().getPackageName().contains("soulslike");
		} catch (Throwable ignored) {
			return false;
		}
	}
}
