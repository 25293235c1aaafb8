// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;

/** Fired when a player sends a chat message; a denied result drops it. */
public final class PlayerChatEvent implements ResultedEvent<PlayerChatEvent.ChatResult> {
    private final Player player;
    private final String message;
    private ChatResult result = ChatResult.allowed();

    /**
     * This stub stores a null player or message as given, whereas Velocity's constructor rejects
     * null with an exception.
     */
    public PlayerChatEvent(Player player, String message) {
        this.player  = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }

    public String getMessage() { return message; }

    @Override public ChatResult getResult() { return result; }

    @Override public void setResult(ChatResult result) { this.result = result; }

    public static final class ChatResult implements ResultedEvent.Result {
        private static final ChatResult ALLOWED = new ChatResult(true);
        private static final ChatResult DENIED  = new ChatResult(false);
        private final boolean allowed;

        private ChatResult(boolean allowed) { this.allowed = allowed; }

        @Override public boolean isAllowed() { return allowed; }

        public static ChatResult allowed() { return ALLOWED; }

        public static ChatResult denied() { return DENIED; }
    }
}
