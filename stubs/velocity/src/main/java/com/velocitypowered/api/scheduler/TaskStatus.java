// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.scheduler;

public enum TaskStatus { SCHEDULED, CANCELLED, FINISHED }
