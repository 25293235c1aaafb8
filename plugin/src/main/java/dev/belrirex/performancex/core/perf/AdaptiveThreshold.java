package dev.belrirex.performancex.core.perf;

/**
 * An adaptive threshold using an exponential moving average (EMA) of TPS.
 *
 * <p>Each time {@link #sample(double)} is called, the EMA is updated and the
 * {@code activated} flag is re-evaluated against a hysteresis band:</p>
 *
 * <ul>
 *   <li>The threshold <i>activates</i> when {@code ema < activateBelow}.</li>
 *   <li>It <i>deactivates</i> when {@code ema > deactivateAbove}.</li>
 *   <li>TPS values within the hysteresis band do not change the state.</li>
 * </ul>
 *
 * <p>This prevents rapid on/off oscillation when TPS fluctuates around a single
 * cut-off value, and adapts smoothly to gradual trends.</p>
 *
 * <p>All mutable fields are {@code volatile}; no external synchronisation is needed for
 * read-only access.  {@link #sample(double)} should be called from a single writer
 * to guarantee consistent EMA updates.</p>
 */
public final class AdaptiveThreshold {

    /** Activate the threshold when EMA TPS drops below this value. */
    private final double activateBelow;

    /** Deactivate the threshold when EMA TPS rises above this value. */
    private final double deactivateAbove;

    /** EMA coefficient; higher = faster reaction, lower = smoother tracking. */
    private final double alpha;

    /** Current exponential moving average of TPS. */
    private volatile double ema;

    /** Whether the threshold is currently activated (performance pressure detected). */
    private volatile boolean activated;

    /** Epoch-millisecond timestamp of the most recent {@link #sample} call. */
    private volatile long lastSampleTime;

    /**
     * Constructs a new adaptive threshold.
     *
     * @param activateBelow    TPS value that triggers activation (e.g. {@code 17.0})
     * @param deactivateAbove  TPS value that triggers deactivation (e.g. {@code 18.5})
     * @param alpha            EMA coefficient, clamped to the range {@code [0.01, 1]}
     */
    public AdaptiveThreshold(double activateBelow, double deactivateAbove, double alpha) {
        // A band that is empty or inverted is replaced by one 1.5 wide, so (17, 16) becomes (17,
        // 18.5). Equal bounds are replaced too, so the state cannot flip back and forth on one
        // value.
        if (deactivateAbove <= activateBelow) {
            // Ensure a meaningful hysteresis band
            deactivateAbove = activateBelow + 1.5;
        }
        this.activateBelow   = activateBelow;
        this.deactivateAbove = deactivateAbove;
        // The lower bound of 0.01 keeps every sample moving the EMA. A value of 1 makes the EMA
        // equal the latest raw sample.
        this.alpha           = Math.max(0.01, Math.min(1.0, alpha));
        // Starting at 20 means several low samples are needed to activate. With alpha 0.15,
        // threshold 17 and a steady 10 TPS, the EMA goes 18.5, 17.225, 16.14, so it activates on
        // the third sample.
        this.ema             = 20.0; // Start at full TPS
        this.activated       = false;
        this.lastSampleTime  = System.currentTimeMillis();
    }

    /**
     * Convenience constructor with a default hysteresis band of {@code +1.5}.
     *
     * @param activateBelow TPS cut-off for activation
     */
    public AdaptiveThreshold(double activateBelow) {
        this(activateBelow, activateBelow + 1.5, 0.15);
    }

    // -------------------------------------------------------------------------
    // Core API
    // -------------------------------------------------------------------------

    /**
     * Feeds a new TPS sample into the EMA and re-evaluates the activation state.
     *
     * <p>This method should be called on a single writer thread to ensure
     * consistent EMA calculations.</p>
     *
     * @param tpsValue the current (unsmoothed) TPS reading
     */
    public void sample(double tpsValue) {
        // Update exponential moving average
        this.ema            = alpha * tpsValue + (1.0 - alpha) * ema;
        // This is stamped on every sample, whether or not the state changes, because isStale
        // depends on it.
        this.lastSampleTime = System.currentTimeMillis();

        // Apply hysteresis-based activation/deactivation
        if (!activated && ema < activateBelow) {
            activated = true;
        } else if (activated && ema > deactivateAbove) {
            activated = false;
        }
        // Otherwise keep the current state within the hysteresis band
    }

    /**
     * Returns whether the threshold is currently activated.
     *
     * <p>An activated threshold signals that TPS has been under sustained pressure.</p>
     *
     * @return {@code true} if TPS pressure has been detected
     */
    public boolean shouldActivate() {
        return activated;
    }

    /**
     * Returns the current exponential moving average of TPS.
     *
     * @return smoothed TPS value
     */
    public double ema() {
        return ema;
    }

    /**
     * Returns whether enough time has passed without a new sample that the
     * threshold may be considered stale.
     *
     * @param maxAgeMs maximum acceptable age of the last sample in milliseconds
     * @return {@code true} if the last {@link #sample} call was older than {@code maxAgeMs}
     */
    public boolean isStale(long maxAgeMs) {
        // This uses wall-clock time, so the computed age follows any change to the system clock.
        return (System.currentTimeMillis() - lastSampleTime) > maxAgeMs;
    }

    /** Resets the EMA and deactivates the threshold. */
    public void reset() {
        // lastSampleTime is left alone, so a reset does not change isStale.
        this.activated = false;
        this.ema       = 20.0;
    }

    /**
     * Returns the activation TPS cut-off.
     *
     * @return activation threshold TPS
     */
    public double activateBelow() {
        return activateBelow;
    }

    /**
     * Returns the deactivation TPS cut-off.
     *
     * @return deactivation threshold TPS
     */
    public double deactivateAbove() {
        return deactivateAbove;
    }

    /**
     * Overrides the current EMA value.
     *
     * @param value new EMA value to set
     */
    public void setEma(double value) {
        // This does not re-evaluate activation. The new value only takes effect through the next
        // sample call.
        this.ema = value;
    }
}
