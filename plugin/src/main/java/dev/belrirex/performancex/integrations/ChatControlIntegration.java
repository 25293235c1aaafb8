package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * ChatControl / ChatControl Red integration (reflection).
 *
 * Exposes two config values to callers:
 *   - {@link #throttleChatBelowTps}: TPS below which chat should be throttled.
 *   - {@link #muteOnCriticalLag}: whether chat should be muted at critical lag.
 */
public final class ChatControlIntegration extends AbstractIntegration {

    public static final String ID = "chatcontrol";

    private Class<?> chatControlClass;
    /** Chat throughput should be throttled when global TPS drops below this value. */
    private volatile double throttleChatBelowTps = 15.0;
    /** Whether to ask ChatControl to enter silence mode when TPS is CRITICAL. */
    private volatile boolean muteOnCriticalLag = false;

    public ChatControlIntegration(final PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ChatControl"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The raw value and the fallback of 15.0 both go through ConfigValidator, which owns any
        // range rule for the threshold.
        throttleChatBelowTps = v.positiveDouble(
                "throttle_chat_below_tps",
                getConfig().getDouble("throttle_chat_below_tps", 15.0),
                15.0);
        muteOnCriticalLag = getConfig().getBoolean("mute_on_critical_lag", false);

        // The order matters: the first class that loads wins, so SpongeControl is preferred when
        // both exist.
        String[] classNames = {
            "org.mineacademy.chatcontrol.SpongeControl",
            "org.mineacademy.chatcontrol.ChatControl"
        };
        // A ClassNotFoundException leaves the field null, which sends the loop on to the next
        // name. Only the class's presence is used; none of its methods are called.
        for (String className : classNames) {
            try {
                chatControlClass = Class.forName(className);
                break;
            } catch (final ClassNotFoundException ignored) { /* try next */ }
        }
        // A null field here means neither name loaded, and enabling fails.
        if (chatControlClass == null) {
            throw new Exception("ChatControl class not found (tried SpongeControl and ChatControl)");
        }
    }

    /**
     * Clearing the field keeps the null test after the search meaningful. Without it, a later
     * enable could pass using a class from an earlier run.
     */
    @Override
    protected void onDisable() throws Exception { chatControlClass = null; }

    /** Config accessor for the chat throttle TPS threshold. */
    public double getThrottleChatBelowTps() { return throttleChatBelowTps; }

    /** Whether the caller should ask ChatControl to enter silence mode at critical TPS. */
    public boolean shouldMuteOnCriticalLag() { return muteOnCriticalLag; }

    /** Alias of {@link #shouldMuteOnCriticalLag()}. */
    public boolean isMuteOnCriticalLag() { return muteOnCriticalLag; }
}
