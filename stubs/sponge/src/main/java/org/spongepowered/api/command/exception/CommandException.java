// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command.exception;

import net.kyori.adventure.text.Component;

public class CommandException extends Exception {

    private final transient Component message;

    public CommandException(Component message) {
        super(message instanceof net.kyori.adventure.text.TextComponent text ? text.content() : message.toString());
        this.message = message;
    }

    public Component componentMessage() { return message; }
}
