/*
 * Routes named messages to players and the console through a chat, action-bar or title channel
 * chosen per notification type, with optional copies to a Discord webhook and to a DiscordSRV
 * integration. readConfig fills the per-type channel, title timing and Discord fields, and it runs
 * on enable and on every reload. notifyAll loops over online players through notifyOne, which
 * drops senders lacking the listener permission or who muted via the preferences store, then hands
 * off to dispatch. Action bar and title rendering reach into the relocated Adventure classes by
 * reflection; any failure there ends in a plain chat send. The BukkitAudiences object is created
 * lazily on first use and closed in onDisable.
 */
package dev.belrirex.performancex.modules.notifications;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.integrations.DiscordSRVIntegration;
import dev.belrirex.performancex.modules.notifications.commands.NotifySubcommand;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * General-purpose notification fan-out with three delivery channels
 * (chat, action bar, title) configurable per {@link NotificationType}.
 *
 * <p>Action bar and title paths use reflection into the shade-relocated
 * Adventure API; when reflection fails the call degrades to a simpler send.
 */
public final class NotificationModule extends AbstractModule {

    /**
     * Serves both as the module id and as the key used to fetch this module's own config file.
     */
    public static final String ID = "notifications";

    /**
     * Null before onEnable and after onDisable; toggle and isMuted then report false, and mute
     * checks are skipped.
     */
    private NotificationPreferences prefs;
    /** Cached {@code BukkitAudiences} instance — kept alive for the entire module session. */
    private Object cachedBukkitAudiences;

    /**
     * Rebuilt from scratch by every readConfig call; dispatch treats a missing entry as CHAT.
     */
    private final Map<NotificationType, NotificationChannel> channels =
            new HashMap<NotificationType, NotificationChannel>();
    /** Cached {@code [fadeInTicks, stayTicks, fadeOutTicks]} per type, in ticks. */
    private final Map<NotificationType, int[]> titleTimings =
            new HashMap<NotificationType, int[]>();
    /**
     * A null or empty value disables the permission check in notifyOne.
     */
    private String permission = "performancex.notifications";
    /**
     * An empty string means no webhook is posted; the value only changes when the config has a
     * discord section.
     */
    private String discordWebhookUrl = "";
    /**
     * Types whose broadcasts are also posted to the webhook; it is filled only from the discord
     * section.
     */
    private final Set<NotificationType> discordTypes = new HashSet<NotificationType>();

    /**
     * Values are in ticks, so at 50 ms per tick this is 250 ms fade in, 2 s stay and 500 ms fade
     * out.
     */
    private static final int[] DEFAULT_TITLE_TIMING = new int[] { 5, 40, 10 };

    public NotificationModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Notifications"; }

    @Override
    protected void onEnable() throws Exception {
        // The config is read before the subcommand is registered, so channels and timings exist
        // before any notify call can arrive.
        this.readConfig();
        this.prefs = new NotificationPreferences(this.plugin);
        this.prefs.load();
        this.registerSubcommand(new NotifySubcommand(this));
    }

    @Override
    protected void onDisable() throws Exception {
        // Mute state is saved before the store is dropped, or unsaved toggles would be lost.
        if (this.prefs != null) this.prefs.save();
        // Failures while unregistering are ignored so shutdown always reaches the audiences
        // cleanup below.
        try { if (this.plugin.rootCommand() != null) this.plugin.rootCommand().unregister("notify"); }
        catch (final Throwable ignored) {}
        this.prefs = null;
        // Close cached BukkitAudiences if present
        if (this.cachedBukkitAudiences != null) {
            // Closed through reflection because the type is only known at runtime; errors are
            // ignored and the cache is cleared either way.
            try { this.cachedBukkitAudiences.getClass().getMethod("close").invoke(this.cachedBukkitAudiences); }
            catch (final Throwable ignored) {}
            this.cachedBukkitAudiences = null;
        }
    }

    @Override
    public void reload() {
        // The subcommand stays registered; only the config and, when enabled, the stored
        // preferences are refreshed.
        this.readConfig();
        if (this.prefs != null) this.prefs.load();
    }

    private void registerSubcommand(final Subcommand sub) {
        if (this.plugin.rootCommand() != null) this.plugin.rootCommand().register(sub);
    }

    // ── Config parsing ────────────────────────────────────────────────

    private void readConfig() {
        final FileConfiguration cfg = this.plugin.configManager().getModuleConfig(ID);
        // Falls back to the current value, so a missing key keeps the previous or built-in
        // permission.
        this.permission = cfg.getString("listener_permission", this.permission);

        this.channels.clear();
        final ConfigurationSection ch = cfg.getConfigurationSection("channels");
        if (ch != null) {
            for (final NotificationType t : NotificationType.values()) {
                // The config key is the lowercase type name (CLEAR_WARNING reads clear_warning),
                // and the value is upper-cased before parsing, so "actionbar" works.
                final String raw = ch.getString(t.name().toLowerCase(), this.defaultChannelFor(t).name());
                NotificationChannel parsed;
                try { parsed = NotificationChannel.valueOf(raw.toUpperCase()); }
                catch (final IllegalArgumentException ignored) { parsed = this.defaultChannelFor(t); }
                this.channels.put(t, parsed);
            }
        } else {
            for (final NotificationType t : NotificationType.values()) {
                this.channels.put(t, this.defaultChannelFor(t));
            }
        }

        final ConfigurationSection dc = cfg.getConfigurationSection("discord");
        // Without a discord section, the previous webhook URL and type set are kept unchanged.
        if (dc != null) {
            this.discordWebhookUrl = dc.getString("webhook_url", "");
            this.discordTypes.clear();
            for (final String s : dc.getStringList("types")) {
                // Unknown type names in the list are skipped.
                try { this.discordTypes.add(NotificationType.valueOf(s.toUpperCase())); }
                catch (final IllegalArgumentException ignored) {}
            }
            // An empty list, or one with only invalid names, falls back to SYSTEM alone.
            if (this.discordTypes.isEmpty()) this.discordTypes.add(NotificationType.SYSTEM);
        }

        this.titleTimings.clear();
        final ConfigurationSection titles = cfg.getConfigurationSection("title_timings");
        for (final NotificationType t : NotificationType.values()) {
            final ConfigurationSection per = titles != null
                    ? titles.getConfigurationSection(t.name().toLowerCase()) : null;
            final int fadeIn = per != null ? per.getInt("fade_in",  DEFAULT_TITLE_TIMING[0]) : DEFAULT_TITLE_TIMING[0];
            final int stay   = per != null ? per.getInt("stay",     DEFAULT_TITLE_TIMING[1]) : DEFAULT_TITLE_TIMING[1];
            final int fadeOut = per != null ? per.getInt("fade_out", DEFAULT_TITLE_TIMING[2]) : DEFAULT_TITLE_TIMING[2];
            // Fades are clamped to at least 0 and stay to at least 1, e.g. stay: 0 becomes 1 and
            // fade_in: -3 becomes 0.
            this.titleTimings.put(t, new int[] { Math.max(0, fadeIn), Math.max(1, stay), Math.max(0, fadeOut) });
        }
    }

    private NotificationChannel defaultChannelFor(final NotificationType type) {
        // Only the two clear types default to the action bar; every other type, including any
        // added later, uses chat.
        switch (type) {
            case CLEAR_WARNING: return NotificationChannel.ACTIONBAR;
            case CLEAR_DONE:    return NotificationChannel.ACTIONBAR;
            case SYSTEM:        return NotificationChannel.CHAT;
            default:            return NotificationChannel.CHAT;
        }
    }

    // ── Public API ────────────────────────────────────────────────────

    /** Toggles the player's notification mute state and returns the new mute value ({@code true} = muted). */
    public boolean toggle(final Player player) {
        // When the module is disabled this returns false and changes nothing.
        return this.prefs != null && this.prefs.toggle(player.getUniqueId());
    }

    /** Returns {@code true} when the player has muted notifications. */
    public boolean isMuted(final Player player) {
        return this.prefs != null && this.prefs.isMuted(player.getUniqueId());
    }

    /** Delivers a notification to a single {@link CommandSender}, respecting permission and mute state. */
    public void notifyOne(final CommandSender to, final NotificationType type,
                          final String messageKey, final Map<String, ?> placeholders) {
        if (to == null || messageKey == null) return;
        // Only players are filtered; the console and other senders always pass to dispatch.
        if (to instanceof Player) {
            final Player p = (Player) to;
            if (this.permission != null && !this.permission.isEmpty() && !p.hasPermission(this.permission)) return;
            if (this.prefs != null && this.prefs.isMuted(p.getUniqueId())) return;
        }
        this.dispatch(to, type, messageKey, placeholders);
    }

    /** Broadcasts a notification to every eligible online player using the configured channel for {@code type}. */
    public void notifyAll(final NotificationType type, final String messageKey,
                          final Map<String, ?> placeholders) {
        if (messageKey == null) return;
        // Per-player filtering happens inside notifyOne; the Discord copies below are sent once
        // per call no matter how many players received it.
        for (final Player p : Bukkit.getOnlinePlayers()) {
            this.notifyOne(p, type, messageKey, placeholders);
        }
        // Discord webhook
        if (!this.discordWebhookUrl.isEmpty() && this.discordTypes.contains(type)) {
            // The raw template is looked up; a missing key (null) means no webhook post.
            final String raw = this.plugin.messageManager().raw(messageKey);
            if (raw != null) {
                final String plain = stripMiniMessage(applyPlaceholders(raw, placeholders));
                // The HTTP post runs through the plugin scheduler's async runner, so network
                // delays stay off the calling thread.
                this.plugin.scheduler().runAsync(new Runnable() {
                    @Override public void run() { sendDiscordWebhook(plain); }
                });
            }
        }
        // DiscordSRV forwarding (soft dep)
        if (this.plugin.integrationManager() != null) {
            try {
                // Any Throwable, including class loading errors when DiscordSRV is absent, is
                // swallowed, so forwarding never breaks the broadcast.
                final DiscordSRVIntegration dsrv =
                    this.plugin.integrationManager().as("discordsrv", DiscordSRVIntegration.class);
                if (dsrv != null && dsrv.isEnabled()) {
                    final String eventName = type.name().toLowerCase();
                    final String raw = this.plugin.messageManager().raw(messageKey);
                    if (raw != null) {
                        final String plain = stripMiniMessage(applyPlaceholders(raw, placeholders));
                        // For example, CLEAR_DONE is sent as event "clear_done" with the title
                        // "PerformanceX CLEAR_DONE".
                        dsrv.sendEvent(eventName, "PerformanceX " + type.name(), plain);
                    }
                }
            } catch (final Throwable ignored) { /* DiscordSRV not present */ }
        }
    }

    /** Convenience overload of {@link #notifyAll(NotificationType, String, Map)} with no placeholders. */
    public void notifyAll(final NotificationType type, final String messageKey) {
        this.notifyAll(type, messageKey, Collections.<String, Object>emptyMap());
    }

    // ── Dispatching ───────────────────────────────────────────────────

    private void dispatch(final CommandSender to, final NotificationType type,
                          final String key, final Map<String, ?> placeholders) {
        // Null placeholders become an empty map, so later steps never see null.
        final Map<String, ?> ph = placeholders != null ? placeholders : Collections.<String, Object>emptyMap();
        NotificationChannel channel = this.channels.get(type);
        if (channel == null) channel = NotificationChannel.CHAT;

        // Console — chat is the only sensible target.
        if (!(to instanceof Player)) {
            // The console always gets a chat message, whatever channel is configured.
            this.plugin.messageManager().send(to, key, ph);
            return;
        }
        final Player p = (Player) to;
        switch (channel) {
            case ACTIONBAR:
                // A false result from the reflective path falls back to chat, so the message is
                // still delivered.
                if (!this.sendActionbar(p, key, ph)) this.plugin.messageManager().send(to, key, ph);
                break;
            case TITLE:
                if (!this.sendTitle(p, type, key, ph)) this.plugin.messageManager().send(to, key, ph);
                break;
            case CHAT:
            default:
                this.plugin.messageManager().send(to, key, ph);
                break;
        }
    }

    /** Returns {@code true} on success, {@code false} if the reflection chain failed. */
    private boolean sendActionbar(final Player p, final String key, final Map<String, ?> placeholders) {
        try {
            final Object mm = this.miniMessage();
            if (mm == null) return false;
            // A missing key gives a null raw string, which applyPlaceholders turns into "",
            // producing an empty component.
            final String resolved = applyPlaceholders(
                this.plugin.messageManager().raw(key), placeholders);
            final Object component = mm.getClass().getMethod("deserialize", String.class).invoke(mm, resolved);
            // Native Player.sendActionBar(Component)
            try {
                // The parameter type is the relocated Component class; if the player class has no
                // method taking it, NoSuchMethodException sends control to the BukkitAudiences
                // path below, and any other error reaches the outer catch.
                p.getClass().getMethod("sendActionBar",
                    Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.Component")
                ).invoke(p, component);
                return true;
            } catch (final NoSuchMethodException nsme) {
                // Fall back to BukkitAudiences
                final Object aud = this.bukkitAudiences();
                if (aud == null) return false;
                // Wraps the player in an Audience from the shared, lazily created BukkitAudiences.
                final Object audience = aud.getClass().getMethod("player", Player.class).invoke(aud, p);
                audience.getClass().getMethod("sendActionBar",
                    Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.Component")
                ).invoke(audience, component);
                return true;
            }
        } catch (final Throwable t) {
            return false;
        }
    }

    private boolean sendTitle(final Player p, final NotificationType type,
                              final String key, final Map<String, ?> placeholders) {
        int[] timing = this.titleTimings.get(type);
        // Defaults cover types added after the last readConfig.
        if (timing == null) timing = DEFAULT_TITLE_TIMING;
        try {
            final Object mm = this.miniMessage();
            if (mm == null) return false;
            final String resolved = applyPlaceholders(
                this.plugin.messageManager().raw(key), placeholders);
            final Object component = mm.getClass().getMethod("deserialize", String.class).invoke(mm, resolved);
            final Class<?> compIface =
                Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.Component");
            // Try the Adventure Title path first.
            try {
                final Class<?> titleCls =
                    Class.forName("dev.belrirex.performancex.libs.kyori.adventure.title.Title");
                final Class<?> timesCls =
                    Class.forName("dev.belrirex.performancex.libs.kyori.adventure.title.Title$Times");
                final Class<?> durationCls = Class.forName("java.time.Duration");
                // Ticks become milliseconds at 50 ms each, e.g. a 40-tick stay becomes 2000 ms.
                final Object fadeIn = durationCls.getMethod("ofMillis", long.class).invoke(null, (long) timing[0] * 50L);
                final Object stay   = durationCls.getMethod("ofMillis", long.class).invoke(null, (long) timing[1] * 50L);
                final Object fadeOut = durationCls.getMethod("ofMillis", long.class).invoke(null, (long) timing[2] * 50L);
                final Object times = timesCls.getMethod("times", durationCls, durationCls, durationCls)
                    .invoke(null, fadeIn, stay, fadeOut);
                // The subtitle is always an empty component; only the main title carries the
                // message.
                final Object empty = compIface.getMethod("empty").invoke(null);
                final Object title = titleCls.getMethod("title", compIface, compIface, timesCls)
                    .invoke(null, component, empty, times);
                p.getClass().getMethod("showTitle", titleCls).invoke(p, title);
                return true;
            } catch (final Throwable ignored) {
                // Legacy Spigot title — strip MiniMessage tags and send as plain text.
                final String legacy = resolved.replaceAll("<[^>]+>", "");
                p.sendTitle(legacy, "", timing[0], timing[1], timing[2]);
                // Reports success so dispatch doesn't also send chat; if sendTitle itself throws,
                // the outer catch returns false and chat is used instead.
                return true;
            }
        } catch (final Throwable t) {
            return false;
        }
    }

    /** Resolves the shade-relocated MiniMessage instance; returns null if reflection fails. */
    private Object miniMessage() {
        try {
            final Class<?> mmCls = Class.forName(
                "dev.belrirex.performancex.libs.kyori.adventure.text.minimessage.MiniMessage");
            // Looked up again on every call instead of being cached; null signals that the
            // relocated library is unavailable.
            return mmCls.getMethod("miniMessage").invoke(null);
        } catch (final Throwable t) { return null; }
    }

    private Object bukkitAudiences() {
        // Created once and reused; a failed creation leaves the cache null, so the next call tries
        // again.
        if (this.cachedBukkitAudiences != null) return this.cachedBukkitAudiences;
        try {
            final Class<?> bukkitCls = Class.forName(
                "dev.belrirex.performancex.libs.kyori.adventure.platform.bukkit.BukkitAudiences");
            this.cachedBukkitAudiences = bukkitCls.getMethod("create", Plugin.class)
                .invoke(null, this.plugin);
            return this.cachedBukkitAudiences;
        } catch (final Throwable t) { return null; }
    }

    // ── Helpers ───────────────────────────────────────────────────────

    /** Substitutes {@code {key}} tokens in {@code template} with the values from {@code placeholders}. */
    public static String applyPlaceholders(final String template, final Map<String, ?> placeholders) {
        // Each {key} token is replaced by String.valueOf of its value, e.g. "TPS {tps}" with
        // tps=19.5 gives "TPS 19.5"; a null value prints "null" and tokens with no matching key
        // stay as they are.
        if (template == null) return "";
        if (placeholders == null || placeholders.isEmpty()) return template;
        String s = template;
        for (final Map.Entry<String, ?> e : placeholders.entrySet()) {
            s = s.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return s;
    }

    /** Convenience placeholder-map factory for a single key/value pair. */
    public static Map<String, Object> placeholders(final String k1, final Object v1) {
        // LinkedHashMap keeps the given order, which decides replacement order in
        // applyPlaceholders.
        final Map<String, Object> m = new LinkedHashMap<String, Object>(2);
        m.put(k1, v1);
        return m;
    }

    /** Convenience placeholder-map factory for two key/value pairs. */
    public static Map<String, Object> placeholders(final String k1, final Object v1,
                                                    final String k2, final Object v2) {
        final Map<String, Object> m = new LinkedHashMap<String, Object>(4);
        m.put(k1, v1); m.put(k2, v2);
        return m;
    }

    /** Strips MiniMessage tags like {@code <red>}, {@code <green>} from a string, returning plain text. */
    private static String stripMiniMessage(final String s) {
        if (s == null) return "";
        // Uses the same tag pattern as the legacy title path, then trims leftover edge spaces.
        return s.replaceAll("<[^>]+>", "").trim();
    }

    /** POSTs a JSON Discord webhook message. Logs a warning on failure. */
    private void sendDiscordWebhook(final String text) {
        // An unset URL or an empty message, such as a template made only of tags, posts nothing.
        if (this.discordWebhookUrl == null || this.discordWebhookUrl.isEmpty() || text.isEmpty()) return;
        try {
            final URL url = new URL(this.discordWebhookUrl);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            // Five-second connect and read limits bound how long the async task can hang.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Minimal JSON escaping — escapes backslash, double-quote and newline
            final String escaped = text
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n");
            // Every message body is prefixed with "[PX] ", e.g. say "hi" becomes {"content":"[PX]
            // say \"hi\""}.
            final String json = "{\"content\":\"[PX] " + escaped + "\"}";
            final byte[] body = json.getBytes(StandardCharsets.UTF_8);
            try {
                final OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                    os.flush();
                } finally {
                    os.close();
                }
                // Reading the response code completes the request; the status itself is not
                // checked.
                conn.getResponseCode();
            } finally {
                // Runs even when writing fails, so the connection is released in every case.
                conn.disconnect();
            }
        } catch (final Throwable t) {
            // Only the exception message is logged; nothing is retried.
            this.plugin.getLogger().warning("Discord webhook failed: " + t.getMessage());
        }
    }
}
