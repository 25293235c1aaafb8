/*
 * Parses a text spec into a schedule mode and computes the next run time from it. parse tries the
 * "every" form first and then the "at" list. A spec matching neither, or an "at" list with no
 * valid times, leaves the mode NONE. nextRunMillis turns the stored interval, or the sorted
 * minutes of the day, into an epoch-millisecond time using the system clock and a default
 * Calendar.
 */
package dev.belrirex.performancex.modules.itemclear;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Schedule descriptor. Accepts two forms:
 * <ul>
 *   <li>{@code "every Ns|Nm|Nh|Nd"} — recur every N seconds/minutes/hours/days</li>
 *   <li>{@code "at HH:MM, HH:MM, ..."} — fire at specific wall-clock times daily</li>
 * </ul>
 */
public final class ClearSchedule {

    /**
     * NONE is the starting mode, and for it nextRunMillis returns Long.MAX_VALUE, so no run ever
     * becomes due.
     */
    public enum Mode { NONE, INTERVAL, WALLCLOCK }

    /**
     * Matches the whole string, case-insensitively, with optional spaces: digits followed by one
     * unit letter, as in "Every 5 m".
     */
    private static final Pattern EVERY = Pattern.compile(
            "(?i)^\\s*every\\s+(\\d+)\\s*([smhd])\\s*$");
    private static final Pattern AT_LIST = Pattern.compile(
            "(?i)^\\s*at\\s+(.+)$");

    private Mode mode = Mode.NONE;
    private long  intervalMs;
    /**
     * Holds minutes since midnight, unique and sorted ascending once parse is done; nextRunMillis
     * relies on this order to find the first later time.
     */
    private final List<Integer> wallMinutes = new ArrayList<>();

    public static ClearSchedule parse(String spec) {
        ClearSchedule s = new ClearSchedule();
        if (spec == null || spec.trim().isEmpty()) return s;

        Matcher m = EVERY.matcher(spec);
        if (m.matches()) {
            long n = Long.parseLong(m.group(1));
            String unit = m.group(2).toLowerCase();
            long mult;
            switch (unit) {
                case "s": mult = 1_000L; break;
                case "m": mult = 60_000L; break;
                case "h": mult = 3_600_000L; break;
                case "d": mult = 86_400_000L; break;
                // Not reachable through the pattern, which only admits s, m, h or d, lower-cased
                // just above.
                default:  mult = 60_000L;
            }
            s.mode = Mode.INTERVAL;
            // One second is the floor, so "every 0s" gives 1000 ms and "every 5m" gives 300000.
            s.intervalMs = Math.max(1_000L, n * mult);
            return s;
        }

        m = AT_LIST.matcher(spec);
        if (m.matches()) {
            // Entries are split on commas with optional spaces, so "at 6:00, 18:30" gives "6:00"
            // and "18:30".
            String[] parts = m.group(1).split("\\s*,\\s*");
            for (String p : parts) {
                String[] hm = p.split(":");
                // An entry without exactly one colon, with non-numeric parts or with an
                // out-of-range hour or minute is skipped, and the remaining entries still count.
                if (hm.length != 2) continue;
                try {
                    int h = Integer.parseInt(hm[0].trim());
                    int min = Integer.parseInt(hm[1].trim());
                    if (h < 0 || h > 23 || min < 0 || min > 59) continue;
                    // For example 18:30 becomes 1110; a time given twice is stored once.
                    int mins = h * 60 + min;
                    if (!s.wallMinutes.contains(mins)) s.wallMinutes.add(mins);
                } catch (NumberFormatException ignored) {}
            }
            Collections.sort(s.wallMinutes);
            // The mode is set only if at least one time survived, which guarantees that
            // wallMinutes.get(0) in nextRunMillis has an element.
            if (!s.wallMinutes.isEmpty()) s.mode = Mode.WALLCLOCK;
        }

        return s;
    }

    public Mode mode() { return mode; }
    public long intervalMs() { return intervalMs; }

    public long nextRunMillis(long lastRunMillis) {
        long now = System.currentTimeMillis();
        switch (mode) {
            case INTERVAL: {
                // A lastRunMillis of zero or less counts from now. If the computed time is already
                // past, now is returned, so one run fires at once instead of several catching up.
                long base = lastRunMillis > 0 ? lastRunMillis : now;
                long next = base + intervalMs;
                return next < now ? now : next;
            }
            case WALLCLOCK: {
                Calendar cal = Calendar.getInstance();
                int currentMins = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                int target = -1;
                // The comparison is strict, so a time equal to the current minute is not picked.
                // With only 12:00 listed, at 12:00:30 the next run is tomorrow at 12:00.
                for (int m : wallMinutes) {
                    if (m > currentMins) { target = m; break; }
                }
                // No time is left today, so roll the calendar one day and take the earliest entry.
                // With [360, 1110] at 20:00 (1200), the result is 06:00 tomorrow.
                if (target < 0) {
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    target = wallMinutes.get(0);
                }
                cal.set(Calendar.HOUR_OF_DAY, target / 60);
                cal.set(Calendar.MINUTE, target % 60);
                // Zeroing seconds and milliseconds puts the result exactly on the minute.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                return cal.getTimeInMillis();
            }
            case NONE:
            default: return Long.MAX_VALUE;
        }
    }
}
