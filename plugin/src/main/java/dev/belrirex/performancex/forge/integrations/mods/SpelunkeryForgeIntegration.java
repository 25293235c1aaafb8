/*
 * Reads a cave-structure protection toggle for Spelunkery and offers a package-name test for its
 * entities. tryEnable loads the toggle first, then tries each candidate main class in order, and
 * throws ClassNotFoundException when none loads. isSpelunkeryEntity does not depend on enable
 * state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * PerformanceX (Forge) — Spelunkery integration.
 */
public final class SpelunkeryForgeIntegration extends AbstractForgeIntegration {
	public static final String ID = "spelunkery";

	private final ForgeConfig config;
	/**
	 * Has no initialiser, so it is false until tryEnable reads config, where the fallback is true.
	 */
	private boolean protectCaveStructureEntities;

	public SpelunkeryForgeIntegration(ForgeConfig config) {
		this.config = config;
	}

	@Override public String id() { return ID; }
	@Override public String modId() { return "spelunkery"; }

	@Override
	public void tryEnable() throws Throwable {
		final ForgeConfig c = this.integrationConfig();
		this.protectCaveStructureEntities = c != null
				? c.getBoolean("protect_cave_structure_entities", true)
				: this.config.getBoolean("integrations.spelunkery.protect_cave_structure_entities", true);
		// Probe the known main class locations.
		boolean found = false;
		String[] candidates = {
				"com.hammy275.spelunkery.Spelunkery",
				"net.spelunkery.Spelunkery"
		};
		// The first candidate that loads wins. A ClassNotFoundException moves on to the next name,
		// while any other throwable leaves tryEnable at once.
		for (final String clazz : candidates) {
			try {
				Class.forName(clazz);
				found = true;
				break;
			} catch (ClassNotFoundException ignored) {
				// try next
			}
		}
		if (!found) throw new ClassNotFoundException("Spelunkery main class not found");
	}

	@Override
	public void disable() {
		super.disable();
	}

	public boolean isProtectCaveStructureEntities() { return this.protectCaveStructureEntities; }

	public boolean isSpelunkeryEntity(Entity entity) {
		if (entity == null) return false;
		try {
			// The match is case-sensitive on lowercase spelunkery, so a class in a package
			// containing spelunkery.entity returns true.
			return entity.getClass().getPackageName().contains("spelunkery");
		} catch (Throwable ignored) {
			return false;
		}
	}
}
