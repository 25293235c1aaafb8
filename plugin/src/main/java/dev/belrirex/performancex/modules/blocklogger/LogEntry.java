package dev.belrirex.performancex.modules.blocklogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data class representing a single block-logging event.
 * The database row id and the rolled-back flag are mutable; all other fields are final.
 */
public final class LogEntry {

    /** Database row id — 0 until assigned. */
    private int id;

    private final long           time;
    private final String         actor;
    private final BlockLogAction action;
    private final String         world;
    private final int            x;
    private final int            y;
    private final int            z;
    private final String         data;

    /** Whether this entry has been included in a rollback operation. */
    private boolean rolledBack;

    public LogEntry(long time, String actor, BlockLogAction action,
                    String world, int x, int y, int z, String data) {
        // The id stays 0 until setId is called. batchInsert never writes generated keys back, so
        // entries it inserts keep 0.
        this.id       = 0;
        this.time     = time;
        // Null text becomes "" so the NOT NULL columns accept it and the output never prints
        // "null". Action is not defaulted: batchInsert and toString both call methods on it.
        this.actor    = actor   != null ? actor  : "";
        this.action   = action;
        this.world    = world   != null ? world  : "";
        this.x        = x;
        this.y        = y;
        this.z        = z;
        this.data     = data    != null ? data   : "";
        this.rolledBack = false;
    }

    // ── getters ────────────────────────────────────────────────────────────────

    public int            getId()         { return id; }
    public long           getTime()       { return time; }
    public String         getActor()      { return actor; }
    public BlockLogAction getAction()     { return action; }
    public String         getWorld()      { return world; }
    public int            getX()          { return x; }
    public int            getY()          { return y; }
    public int            getZ()          { return z; }
    public String         getData()       { return data; }
    public boolean        isRolledBack()  { return rolledBack; }

    // ── mutators ───────────────────────────────────────────────────────────────

    public void setId(int id)              { this.id = id; }
    /**
     * This changes only this object. The stored row is updated separately by markRolledBack.
     */
    public void setRolledBack(boolean v)   { this.rolledBack = v; }

    /**
     * Human-readable one-liner: time, actor, action, data, location and rollback state.
     */
    @Override
    public String toString() {
        // Format timestamp as HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // shows only the time of day, in the JVM default time zone.
        String timeStr = sdf.format(new Date(time));

        StringBuilder sb = new StringBuilder();
        sb.append('[').append(timeStr).append("] ");
        sb.append(actor).append(' ');

        // Build the action description
        sb.append(action.displayName()).append(' ');
        sb.append(data);

        // Entries with an empty world leave out the location entirely.
        if (world != null && !world.isEmpty()) {
            sb.append(" at ").append(world);
            sb.append(' ').append(x).append(',').append(y).append(',').append(z);
        }

        if (rolledBack) {
            sb.append(" [rolled back]");
        }

        return sb.toString();
    }
}
