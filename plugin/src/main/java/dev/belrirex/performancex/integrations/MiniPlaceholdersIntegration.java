/*
 * Builds a MiniPlaceholders expansion through reflection and registers up to three global
 * placeholders whose values are computed from the server each time they are resolved. onEnable
 * reads the three flags, creates a builder, checks that the relocated Adventure Tag and Component
 * classes have the needed methods, and adds one BiFunction proxy per enabled placeholder before
 * building and registering the expansion. Each proxy call goes through resolvePlaceholder for the
 * text and toApiTag for the Tag object. The built expansion and its optional unregister method are
 * kept so that onDisable can undo the registration.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

/**
 * MiniPlaceholders integration.
 *
 * <p>Registers {@code <px:tps>}, {@code <px:mspt>}, and
 * {@code <px:entity_count>} placeholder expansions via reflection
 * against the public MiniPlaceholders API. Does not require the
 * MiniPlaceholders jar at compile time.</p>
 *
 * <p>Uses {@code io.github.miniplaceholders.api.Expansion} to register
 * global placeholders that resolve to live server metrics.</p>
 */
public final class MiniPlaceholdersIntegration extends AbstractIntegration {

    public static final String ID = "miniplaceholders";

    private volatile boolean registerTps = true;
    private volatile boolean registerMspt = true;
    private volatile boolean registerEntityCount = true;
    /**
     * Set in onEnable and used by onDisable; the two fields must be cleared together.
     */
    private Object expansion;
    private Method unregisterMethod;

    public MiniPlaceholdersIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MiniPlaceholders"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        registerTps = getConfig().getBoolean("register_tps", true);
        registerMspt = getConfig().getBoolean("register_mspt", true);
        registerEntityCount = getConfig().getBoolean("register_entity_count", true);

        final Class<?> expansionCls = Class.forName("io.github.miniplaceholders.api.Expansion");

        final Method builder = expansionCls.getMethod("builder", String.class);
        // builder is a static factory, hence the null receiver; the single builder collects all
        // the placeholders added below.
        final Object expBuilder = builder.invoke(null, "px");

        // Fail early if the relocated Adventure API lacks these methods
        final Class<?> tagCls = Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.minimessage.tag.Tag");
        // Only the existence of the method is checked here. The resolver looks up the Tag class
        // that globalPlaceholder declares on every call.
        tagCls.getMethod("selfClosingInserting",
                Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.ComponentLike"));

        // Like the Tag check, this only confirms that Component.text(String) exists; a missing
        // class or method throws out of onEnable before anything is registered.
        final Class<?> componentCls = Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.Component");
        componentCls.getMethod("text", String.class);

        // Register placeholder resolvers via BiFunction proxy
        final Method globalPlaceholder = findGlobalPlaceholderMethod(expBuilder);

        // Each enabled flag adds one placeholder; with all three off, the expansion is still built
        // and registered, just empty.
        if (registerTps) {
            registerPlaceholder(expBuilder, globalPlaceholder, "tps", tagCls, componentCls);
        }
        if (registerMspt) {
            registerPlaceholder(expBuilder, globalPlaceholder, "mspt", tagCls, componentCls);
        }
        if (registerEntityCount) {
            registerPlaceholder(expBuilder, globalPlaceholder, "entity_count", tagCls, componentCls);
        }

        // build and register are looked up on the runtime classes of the builder and expansion,
        // since only these objects are in hand.
        final Method buildMethod = expBuilder.getClass().getMethod("build");
        expansion = buildMethod.invoke(expBuilder);
        final Method register = expansion.getClass().getMethod("register");
        register.invoke(expansion);
        // unregister is optional; without it onDisable only drops the references.
        try {
            unregisterMethod = expansion.getClass().getMethod("unregister");
        } catch (final NoSuchMethodException ignored) {
            unregisterMethod = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // A failing unregister is swallowed so that the references below are always cleared.
        if (expansion != null && unregisterMethod != null) {
            try {
                unregisterMethod.invoke(expansion);
            } catch (final Throwable ignored) {
            }
        }
        expansion = null;
        unregisterMethod = null;
    }

    /**
     * Picks the first public method named globalPlaceholder that takes two parameters, the name
     * and the resolver.
     */
    private Method findGlobalPlaceholderMethod(final Object builder) throws NoSuchMethodException {
        for (final Method m : builder.getClass().getMethods()) {
            if ("globalPlaceholder".equals(m.getName()) && m.getParameterCount() == 2) {
                return m;
            }
        }
        throw new NoSuchMethodException("globalPlaceholder(String, ...) not found on Expansion.Builder");
    }

    private void registerPlaceholder(final Object builder,
                                     final Method globalPlaceholder,
                                     final String name,
                                     final Class<?> tagCls,
                                     final Class<?> componentCls) throws Exception {
        final Class<?> biFuncCls = Class.forName("java.util.function.BiFunction");
        // The proxy implements only BiFunction, so MiniPlaceholders can call it without this code
        // depending on its API at compile time.
        final Object proxy = Proxy.newProxyInstance(
                biFuncCls.getClassLoader(),
                new Class[]{biFuncCls},
                (proxyObj, method, args) -> {
                    // The arguments of apply are ignored, so every caller gets the same
                    // server-wide value, computed anew on each call.
                    if ("apply".equals(method.getName())) {
                        final String value = resolvePlaceholder(name);
                        return toApiTag(globalPlaceholder, value);
                    }
                    // Object methods must not be re-dispatched to the proxy itself
                    switch (method.getName()) {
                        case "hashCode":
                            return System.identityHashCode(proxyObj);
                        case "equals":
                            // Equality is identity: true only when the single argument is this
                            // same proxy.
                            return args != null && args.length == 1 && proxyObj == args[0];
                        case "toString":
                            // For example, the tps resolver prints as px:tps.
                            return "px:" + name;
                        default:
                            return method.invoke(proxyObj, args);
                    }
                }
        );
        // Registers the resolver under the bare name; the builder's namespace supplies the px
        // prefix.
        globalPlaceholder.invoke(builder, name, proxy);
    }

    /**
     * Builds the Tag with the Adventure classes that the globalPlaceholder BiFunction declares as
     * its result type, so MiniPlaceholders receives a type it can use.
     */
    private static Object toApiTag(final Method globalPlaceholder, final String value) throws Exception {
        // The second parameter of globalPlaceholder is read as a parameterized BiFunction, whose
        // third type argument, index 2, is its result type, the Tag class used below.
        final Class<?> apiTagCls = (Class<?>) ((ParameterizedType) globalPlaceholder.getGenericParameterTypes()[1])
                .getActualTypeArguments()[2];
        for (final Method m : apiTagCls.getMethods()) {
            // The parameter type is matched by simple name rather than by class, because this
            // Tag's ComponentLike can belong to a different package or class loader than the
            // relocated one checked in onEnable.
            if ("selfClosingInserting".equals(m.getName()) && m.getParameterCount() == 1
                    && "ComponentLike".equals(m.getParameterTypes()[0].getSimpleName())) {
                final Class<?> likeCls = m.getParameterTypes()[0];
                // Component is loaded from the same package and loader as that ComponentLike, so a
                // ComponentLike in dev.belrirex.performancex.libs.kyori.adventure.text yields
                // dev.belrirex.performancex.libs.kyori.adventure.text.Component.
                final Class<?> apiComponentCls = Class.forName(likeCls.getPackageName() + ".Component",
                        true, likeCls.getClassLoader());
                // Both text and selfClosingInserting are static, so each is invoked with a null
                // receiver.
                return m.invoke(null, apiComponentCls.getMethod("text", String.class).invoke(null, value));
            }
        }
        // Thrown on each resolution if the Tag has no matching method.
        throw new NoSuchMethodException("selfClosingInserting(ComponentLike) not found on Tag");
    }

    /**
     * Returns display text for one name, using N/A when the server lacks the method or any step
     * fails, and a question mark for any unrecognised name.
     */
    private String resolvePlaceholder(final String name) {
        try {
            switch (name) {
                case "tps":
                    try {
                        // getTPS is looked up on the server's runtime class, so servers without it
                        // yield N/A instead of an error.
                        final Method getTPS = plugin.getServer().getClass().getMethod("getTPS");
                        final double[] tps = (double[]) getTPS.invoke(plugin.getServer());
                        // Only the first element is shown, with two decimals in the default
                        // locale: 19.987 becomes 19.99, and the separator may be a comma in some
                        // locales.
                        return String.format("%.2f", tps[0]);
                    } catch (final Throwable t) {
                        return "N/A";
                    }
                case "mspt":
                    try {
                        final Method getAvg = plugin.getServer().getClass()
                                .getMethod("getAverageTickTime");
                        // invoke returns the value boxed as a Double; 12.3456 is shown as 12.35.
                        return String.format("%.2f", (Double) getAvg.invoke(plugin.getServer()));
                    } catch (final Throwable t) {
                        return "N/A";
                    }
                case "entity_count":
                    // Sums the entities in every loaded world: worlds with 120 and 35 entities
                    // give 155.
                    final int count = plugin.getServer().getWorlds().stream()
                            .mapToInt(w -> w.getEntities().size()).sum();
                    return String.valueOf(count);
                default:
                    return "?";
            }
        } catch (final Throwable ignored) {
            return "N/A";
        }
    }

    /**
     * These report the flags as read on the last enable; before that, they are true.
     */
    public boolean registerTps() { return registerTps; }
    public boolean registerMspt() { return registerMspt; }
    public boolean registerEntityCount() { return registerEntityCount; }
}
