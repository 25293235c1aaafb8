/*
 * Recognition-only integration that exposes a constant identifier and a class-presence check in
 * tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Serene Seasons.
 *
 */
public final class SereneSeasonsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "sereneseasons";

    public SereneSeasonsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // If this class is absent, ClassNotFoundException is thrown, so tryEnable fails and
        // nothing else has been changed.
        Class.forName("sereneseasons.season.SeasonHelper"); 
    }
}
