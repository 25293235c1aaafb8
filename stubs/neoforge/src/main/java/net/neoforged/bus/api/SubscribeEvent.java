// Stand-in for NeoForge (not the real loader).
package net.neoforged.bus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /**
     * Unlike NeoForge's annotation, there is no receiveCanceled option.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
