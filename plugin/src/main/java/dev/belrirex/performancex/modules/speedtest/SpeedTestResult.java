package dev.belrirex.performancex.modules.speedtest;

/** Result envelope returned by a probe. Plain data. */
public final class SpeedTestResult {

    public final String headline;
    public final String details;

    public SpeedTestResult(String headline, String details) {
        // Nulls become empty strings, so headline and details are never null.
        this.headline = headline == null ? "" : headline;
        this.details  = details  == null ? "" : details;
    }
}
