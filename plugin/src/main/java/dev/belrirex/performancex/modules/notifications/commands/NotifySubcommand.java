package dev.belrirex.performancex.modules.notifications.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.notifications.NotificationModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /px notify [on|off]} — toggles operator notifications for the sender.
 *
 * <p>With no argument (or any argument other than {@code on/off}) the
 * subcommand picks the inverse of the current state, so {@code /px notify}
 * acts as a single toggle. An explicit {@code on/off} sets the state
 * idempotently.</p>
 */
public final class NotifySubcommand implements Subcommand {

    private final NotificationModule module;

    public NotifySubcommand(final NotificationModule module) {
        this.module = module;
    }

    @Override public String name() { return "notify"; }
    @Override public String permission() { return "performancex.command.notify"; }
    @Override public String usage() { return "notify [on|off]"; }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        MessageManager mm = module.plugin().messageManager();
        // Preferences are keyed by player UUID, so the console and other senders are refused.
        if (!(sender instanceof Player)) {
            mm.send(sender, "error.player-only", Collections.emptyMap());
            return;
        }
        Player p = (Player) sender;
        boolean willReceive;
        if (args.length >= 1) {
            String mode = args[0].toLowerCase();
            if ("on".equals(mode)) {
                // Only toggles when the state differs, so repeating "on" or "off" leaves the state
                // unchanged.
                if (module.isMuted(p)) module.toggle(p);
                willReceive = true;
            } else if ("off".equals(mode)) {
                if (!module.isMuted(p)) module.toggle(p);
                willReceive = false;
            } else {
                // Any other argument, including the suggested "toggle", ends up here and flips the
                // state.
                willReceive = module.toggle(p);
            }
        } else {
            willReceive = module.toggle(p);
        }
        mm.send(p, willReceive ? "notify.enabled" : "notify.disabled", Collections.emptyMap());
    }

    @Override
    public List<String> tabComplete(final CommandSender sender, final String[] args) {
        // Suggestions cover only the first argument; "toggle" has no branch of its own and works
        // through the default flip.
        if (args.length <= 1) return Arrays.asList("on", "off", "toggle");
        return Collections.emptyList();
    }
}
