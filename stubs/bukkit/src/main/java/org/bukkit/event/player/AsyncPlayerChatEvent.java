// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

import java.util.Set;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final Set<Player> recipients;
    private String message;
    private String format = "<%1$s> %2$s";
    private boolean cancel;

    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) { super(who, async); this.message = message; this.recipients = players; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFormat() { return format; }
    /**
     * Stores any format; Bukkit test-formats it first and throws on an invalid format.
     */
    public void setFormat(String format) { this.format = format; }
    public Set<Player> getRecipients() { return recipients; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
