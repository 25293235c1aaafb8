package dev.belrirex.performancex.modules.notifications;

/** Type of operator alert. */
public enum NotificationType {
    /** General informational alert. */
    INFO,
    /** Notice for an imminent clear cycle. */
    CLEAR_WARNING,
    /** Notice that entities were just cleared. */
    CLEAR_DONE,
    /** System-level alert. */
    SYSTEM
}
