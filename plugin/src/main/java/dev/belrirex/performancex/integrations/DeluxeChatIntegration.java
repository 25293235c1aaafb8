package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for DeluxeChat.
 *
 * <p>Tracks chat message timestamps so other modules can tell whether a chat
 * burst is currently active.
 *
 * <p><b>Config options:</b>
 * <ul>
 *   <li>{@code chat_burst_throttle_ms} (long, ms) — window after each message
 *       during which chat burst is considered active (default: 500)</li>
 *   <li>{@code skip_during_chat_burst} (boolean) — flag exposed to other modules
 *       to skip work during a chat burst (default: {@code true})</li>
 * </ul>
 *
 * @see AbstractIntegration
 */
public final class DeluxeChatIntegration extends AbstractIntegration {

    /** Lowercase identifier used as the key in {@code integrations/configs/deluxechat.yml}. */
    public static final String ID = "deluxechat";

    /** DeluxeChat class, resolved once at enable time via reflection. */
    private Class<?> deluxeChatClass;

    /** Millisecond timestamp of the last chat message seen by this integration. */
    private volatile long lastMessageMs = 0L;

    /** Configurable throttle window. */
    private volatile long chatBurstThrottleMs = 500L;

    /** Whether to skip work during chat exchanges. */
    private volatile boolean skipDuringChatBurst = true;

    /**
     * Both the getLong default and the positiveLong fallback are 500, so a missing key yields a
     * 500 ms window either way.
     */
    public DeluxeChatIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DeluxeChat";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        this.chatBurstThrottleMs = validator.positiveLong("chat_burst_throttle_ms",
                getConfig().getLong("chat_burst_throttle_ms", 500L), 500L);
        this.skipDuringChatBurst = getConfig().getBoolean("skip_during_chat_burst", true);

        // Resolve the DeluxeChat main class
        final String[] candidates = {
                "com.bumpchest.deluxechat.DeluxeChat",
                "com.bumpchest.deluxechat.api.DeluxeChatAPI"
        };

        // Candidates are tried in order and the first that loads wins, so the main class takes
        // priority over the API class.
        for (final String className : candidates) {
            try {
                this.deluxeChatClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {
                // try next candidate
            }
        }

        // Throwing here aborts onEnable with deluxeChatClass still null, so isChatBurstActive
        // keeps returning false.
        if (this.deluxeChatClass == null) {
            throw new Exception("DeluxeChat class not found (tried DeluxeChat and DeluxeChatAPI)");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Clearing the class makes isChatBurstActive return false after disable; resetting the
        // timestamp means a later enable starts with no burst in progress.
        this.deluxeChatClass = null;
        this.lastMessageMs = 0L;
    }

    // -------------------------------------------------------------------------
    // API exposed to other modules
    // -------------------------------------------------------------------------

    /**
     * Records that a chat message was processed.
     *
     * <p>Sets {@link #lastMessageMs} so {@link #isChatBurstActive()} returns
     * {@code true} for the next {@link #chatBurstThrottleMs} milliseconds.
     */
    public void recordChatMessage() {
        // Records even while disabled; only isChatBurstActive checks the enabled state.
        this.lastMessageMs = System.currentTimeMillis();
    }

    /**
     * Returns {@code true} if a chat message was recorded within the
     * {@link #chatBurstThrottleMs} window — indicating an active chat exchange.
     *
     * @return {@code true} during chat bursts
     */
    public boolean isChatBurstActive() {
        if (this.deluxeChatClass == null) return false;
        final long now = System.currentTimeMillis();
        // Strict less-than: with a 500 ms window and a message at t=10000, t=10499 is active and
        // t=10500 is not. The initial 0 timestamp puts now far outside any window, so no burst
        // shows before the first message.
        return (now - this.lastMessageMs) < this.chatBurstThrottleMs;
    }

    /**
     * Returns the configured chat burst throttle window in milliseconds.
     *
     * @return throttle window milliseconds
     */
    public long getChatBurstThrottleMs() {
        return this.chatBurstThrottleMs;
    }

    /**
     * Returns {@code true} if work should be skipped during chat bursts.
     *
     * @return skip flag
     */
    public boolean isSkipDuringChatBurst() {
        return this.skipDuringChatBurst;
    }
}
