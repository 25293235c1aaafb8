/*
 * Reads the bookmark-protection flag, then requires the JeiPlugin class to load.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Soft Sponge integration for JEI (Just Enough Items).
 */
public final class JEISpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectJeiBookmarks = true;

    public JEISpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return "jei";
    }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig c = integrationConfig();
        // Read before the probe, so a failed probe still leaves the configured value in place. A
        // null section gives true.
        this.protectJeiBookmarks = c == null || c.getBoolean("protect_jei_bookmarks", true);

        Class.forName("mezz.jei.api.JeiPlugin");
    }

    public boolean protectJeiBookmarks() { return this.protectJeiBookmarks; }
}
