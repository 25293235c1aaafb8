package dev.belrirex.performancex.core.messages;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.TextUtil;
import dev.belrirex.performancex.core.config.ConfigManager;
import dev.belrirex.performancex.modules.notifications.NotificationModule;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Chat messages from messages.yml in the data folder (copied from the jar on first start). Each
 * entry is a MiniMessage template whose {name} tokens are replaced before parsing, so a placeholder
 * value may carry its own tags.
 *
 * <p>A key that is not in the file is taken as the template itself: several modules pass finished
 * MiniMessage text instead of a key.
 */
public final class MessageManager {

    private final ConfigManager configManager;
    private volatile FileConfiguration messages;

    /** The plug-in is not kept: the files are read through {@code configManager}. */
    public MessageManager(PerformanceXPlugin plugin, ConfigManager configManager) {
        this.configManager = configManager;
        reload();
    }

    /** Re-reads messages.yml. */
    public void reload() {
        messages = configManager.load("messages.yml");
    }

    /** The unformatted template for {@code key}, or {@code key} itself when the file has no such entry. */
    public String raw(String key) {
        String template = messages.getString(key, null);
        return template != null ? template : key;
    }

    /** Sends the template for {@code key} with its {name} tokens replaced. */
    public void send(CommandSender to, String key, Map<String, ?> placeholders) {
        sendRaw(to, NotificationModule.applyPlaceholders(raw(key), placeholders));
    }

    /** Sends MiniMessage text as legacy chat text. */
    public void sendRaw(CommandSender to, String miniMessage) {
        to.sendMessage(TextUtil.toLegacy(miniMessage));
    }
}
