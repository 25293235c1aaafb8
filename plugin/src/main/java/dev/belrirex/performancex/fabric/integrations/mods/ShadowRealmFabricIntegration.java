/*
 * Recognition-only integration: a fixed identifier and a presence probe, with nothing
 * configurable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for ShadowRealm.
 *
 */
public final class ShadowRealmFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "shadowrealmfab";

    public ShadowRealmFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // tryEnable returns normally only when this class loads; otherwise ClassNotFoundException
        // propagates to whoever called it.
        Class.forName("com.shadowrealm.ShadowRealm"); 
    }
}
