// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
    TaskStatus status();

    void cancel();
}
