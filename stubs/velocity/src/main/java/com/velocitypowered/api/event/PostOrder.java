// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.event;

/** Listeners run from FIRST to LAST. */
public enum PostOrder { FIRST, EARLY, NORMAL, LATE, LAST }
