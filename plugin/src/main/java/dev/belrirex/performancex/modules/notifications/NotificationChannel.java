package dev.belrirex.performancex.modules.notifications;

/** Where a notification message is delivered. */
public enum NotificationChannel {
    /** Normal chat message. */
    CHAT,
    /** Action bar just above the hotbar. */
    ACTIONBAR,
    /** Title text with fade in/stay/fade out. */
    TITLE
}
