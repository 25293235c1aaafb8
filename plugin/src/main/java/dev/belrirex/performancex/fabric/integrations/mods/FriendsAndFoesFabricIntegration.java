/*
 * Detects one class at enable time and keeps no state. The config goes to the base class, and id()
 * returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FriendsAndFoesFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: friendsandfoes_fab */
    public static final String ID = "friendsandfoes_fab";

    public FriendsAndFoesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName also initializes the class. A miss surfaces as ClassNotFoundException
        // thrown from tryEnable.
        Class.forName("com.faboslav.friendsandfoes.FriendsAndFoes");
    }
}
