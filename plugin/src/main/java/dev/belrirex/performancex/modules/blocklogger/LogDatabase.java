package dev.belrirex.performancex.modules.blocklogger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Data-access layer for BlockLogger supporting two storage back-ends:
 *
 * <ul>
 *   <li><b>SQLite</b> — local file (default, zero-config).</li>
 *   <li><b>MySQL</b>  — remote/shared database; reconnects when the connection
 *       is no longer valid.</li>
 * </ul>
 *
 * <p>MySQL requires <em>MySQL Connector/J</em> on the classpath:
 * {@code com.mysql.cj.jdbc.Driver} (8.x) or {@code com.mysql.jdbc.Driver} (5.x).
 *
 * <p><b>Thread safety:</b> every database operation is {@code synchronized}.
 */
public final class LogDatabase {

    private static final String CREATE_TABLE_SQLITE =
            "CREATE TABLE IF NOT EXISTS log_entries (" +
            "    id          INTEGER PRIMARY KEY AUTOINCREMENT," +
            "    time        INTEGER NOT NULL," +
            "    actor       TEXT    NOT NULL," +
            "    action      TEXT    NOT NULL," +
            "    world       TEXT    NOT NULL DEFAULT ''," +
            "    x           INTEGER NOT NULL DEFAULT 0," +
            "    y           INTEGER NOT NULL DEFAULT 0," +
            "    z           INTEGER NOT NULL DEFAULT 0," +
            "    data        TEXT    NOT NULL DEFAULT ''," +
            "    rolled_back INTEGER NOT NULL DEFAULT 0" +
            ");";

    private static final String IDX_ACTOR  = "CREATE INDEX IF NOT EXISTS idx_actor ON log_entries(actor);";
    private static final String IDX_TIME   = "CREATE INDEX IF NOT EXISTS idx_time  ON log_entries(time);";
    private static final String IDX_LOC    = "CREATE INDEX IF NOT EXISTS idx_loc   ON log_entries(world, x, y, z);";

    /**
     * The data column has no DEFAULT here, unlike SQLite. Inserts must always supply it, which
     * batchInsert does, and LogEntry never holds null data.
     */
    private static final String CREATE_TABLE_MYSQL =
            "CREATE TABLE IF NOT EXISTS log_entries (" +
            "    id          INT NOT NULL AUTO_INCREMENT PRIMARY KEY," +
            "    time        BIGINT  NOT NULL," +
            "    actor       VARCHAR(64) NOT NULL," +
            "    action      VARCHAR(64) NOT NULL," +
            "    world       VARCHAR(64) NOT NULL DEFAULT ''," +
            "    x           INT     NOT NULL DEFAULT 0," +
            "    y           INT     NOT NULL DEFAULT 0," +
            "    z           INT     NOT NULL DEFAULT 0," +
            "    data        TEXT    NOT NULL," +
            "    rolled_back INT     NOT NULL DEFAULT 0" +
            ");";

    /**
     * These statements have no IF NOT EXISTS, so they fail once the index exists.
     * createIndexSilent absorbs that failure.
     */
    private static final String IDX_ACTOR_MYSQL = "CREATE INDEX idx_actor ON log_entries(actor);";
    private static final String IDX_TIME_MYSQL  = "CREATE INDEX idx_time  ON log_entries(time);";
    private static final String IDX_LOC_MYSQL   = "CREATE INDEX idx_loc   ON log_entries(world, x, y, z);";

    /** SQLite'ın tek sorgudaki bind-param sınırı (999 standart, 990 güvenli marj). */
    private static final int SQLITE_MAX_VARS = 990;

    private enum Mode { SQLITE, MYSQL }

    private final Mode   mode;
    private final File   dbFile;
    private final Logger log;

    // MySQL connection fields
    private final String mysqlUrl;
    private final String mysqlUser;
    private final String mysqlPass;

    /**
     * This connection is shared and guarded by this object's monitor. It is null before open() and
     * after close().
     */
    private Connection conn;

    // ── Constructors ─────────────────────────────────────────────────────────

    /** File-backed constructor. */
    private LogDatabase(File dbFile, Logger log, Mode mode) {
        this.mode     = mode;
        this.dbFile   = dbFile;
        this.log      = log;
        this.mysqlUrl = null;
        this.mysqlUser = null;
        this.mysqlPass = null;
    }

    /** MySQL constructor. */
    private LogDatabase(String url, String user, String pass, Logger log) {
        this.mode      = Mode.MYSQL;
        this.dbFile    = null;
        this.log       = log;
        this.mysqlUrl  = url;
        this.mysqlUser = user;
        this.mysqlPass = pass;
    }

    /** Convenience factory: SQLite at the given file. */
    public static LogDatabase forSQLite(File dbFile, Logger log) {
        return new LogDatabase(dbFile, log, Mode.SQLITE);
    }

    /** Convenience factory: MySQL at host:port/database with credentials. */
    public static LogDatabase forMySQL(String host, int port, String database,
                                        String user, String pass, Logger log) {
        // Timeouts are in milliseconds: 5 s to connect and 30 s per socket read.
        String url = "jdbc:mysql://" + host + ":" + port + "/" + database
                + "?useSSL=false&autoReconnect=true&characterEncoding=utf8"
                + "&connectionTimeout=5000&socketTimeout=30000";
        return new LogDatabase(url, user, pass, log);
    }

    // SQLite constructor
    public LogDatabase(File dbFile, Logger log) {
        this(dbFile, log, Mode.SQLITE);
    }

    // ── Connection lifecycle ─────────────────────────────────────────────────

    /**
     * Opens the connection, creates schema objects, and sets up indices.
     */
    public synchronized void open() throws Exception {
        if (mode == Mode.SQLITE) {
            openSQLite();
        } else {
            openMySQL();
        }
    }

    // ── SQLite back-end ──────────────────────────────────────────────────────

    private void openSQLite() throws Exception {
        // The driver is loaded through this class's loader with initialization on, so its static
        // block registers it with DriverManager.
        Class.forName("org.sqlite.JDBC", true, LogDatabase.class.getClassLoader());

        // dbFile must have a parent path, because getParentFile returns null for a bare name. The
        // result of mkdirs is ignored, so an existing directory is fine.
        dbFile.getParentFile().mkdirs();
        conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());

        Statement st = conn.createStatement();
        try {
            // WAL mode is stored in the database file itself and stays in effect for later
            // connections.
            st.execute("PRAGMA journal_mode=WAL;");
            st.execute(CREATE_TABLE_SQLITE);
            st.execute(IDX_ACTOR);
            st.execute(IDX_TIME);
            st.execute(IDX_LOC);
        } finally {
            st.close();
        }

        log.info("[BlockLogger] SQLite database opened: " + dbFile.getAbsolutePath());
    }

    // ── MySQL back-end ───────────────────────────────────────────────────────

    private void openMySQL() throws Exception {
        // Try the Connector/J 8.x driver first, then the 5.x driver
        boolean found = false;
        try {
            // Loading the class registers the driver. Connector/J 8.x is tried first, and 5.x is
            // only tried if it is missing.
            Class.forName("com.mysql.cj.jdbc.Driver");
            found = true;
        } catch (ClassNotFoundException ignored) {}

        if (!found) {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                found = true;
            } catch (ClassNotFoundException ignored) {}
        }

        if (!found) {
            throw new Exception(
                "MySQL driver not found. Install MySQL Connector/J or switch storage.type to sqlite.");
        }

        conn = DriverManager.getConnection(mysqlUrl, mysqlUser, mysqlPass);

        Statement st = conn.createStatement();
        try {
            st.execute(CREATE_TABLE_MYSQL);
            // Indexes may already exist; failures are ignored
            createIndexSilent(st, IDX_ACTOR_MYSQL);
            createIndexSilent(st, IDX_TIME_MYSQL);
            createIndexSilent(st, IDX_LOC_MYSQL);
        } finally {
            st.close();
        }

        log.info("[BlockLogger] MySQL connected: " + mysqlUrl);
    }

    // ── Disconnect ───────────────────────────────────────────────────────────

    public synchronized void close() {
        // Calling close again is a no-op, and errors while closing are ignored.
        if (conn != null) {
            try { conn.close(); } catch (SQLException ignored) {}
            conn = null;
        }
    }

    // ── Reconnection guard ───────────────────────────────────────────────────

    /**
     * Checks that the MySQL connection is still alive and attempts a single
     * reconnect if it has dropped. Called before every DB operation.
     * Not used for SQLite (local file; no network drops).
     */
    private void reconnectIfNeeded() throws Exception {
        if (mode != Mode.MYSQL) return;
        // isValid takes a timeout in seconds. open() is synchronized too, but the caller already
        // holds this monitor, so the reentrant lock lets it run.
        if (conn == null || !conn.isValid(3)) {
            log.warning("[BlockLogger] MySQL connection lost — reconnecting…");
            close();
            // Reopening reruns the schema DDL. CREATE TABLE IF NOT EXISTS makes that harmless, and
            // the MySQL index errors are swallowed.
            open();
        }
    }

    // ── Batch insert ─────────────────────────────────────────────────────────

    /**
     * Inserts all entries in a single transaction using a batched
     * {@link PreparedStatement}. Atomically commits or rolls back.
     *
     * @param entries records to insert; may be {@code null} or empty (no-op)
     */
    public synchronized void batchInsert(List<LogEntry> entries) throws Exception {
        if (entries == null || entries.isEmpty()) return;
        reconnectIfNeeded();

        String sql = "INSERT INTO log_entries "
                   + "(time, actor, action, world, x, y, z, data, rolled_back) "
                   + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";

        // Autocommit is turned off so the whole batch is one transaction. The finally block turns
        // it back on, so later single statements such as purge commit immediately.
        conn.setAutoCommit(false);
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < entries.size(); i++) {
                LogEntry e = entries.get(i);
                ps.setLong(1, e.getTime());
                ps.setString(2, e.getActor());
                ps.setString(3, e.getAction().name());
                ps.setString(4, e.getWorld());
                ps.setInt(5, e.getX());
                ps.setInt(6, e.getY());
                ps.setInt(7, e.getZ());
                ps.setString(8, e.getData());
                ps.setInt(9, e.isRolledBack() ? 1 : 0);
                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();
        } catch (Exception ex) {
            // A failing rollback is swallowed so that the original exception is the one that
            // propagates.
            try { conn.rollback(); } catch (SQLException ignored) {}
            throw ex;
        } finally {
            try { conn.setAutoCommit(true); } catch (SQLException ignored) {}
            ps.close();
        }
    }

    // ── Query ────────────────────────────────────────────────────────────────

    /**
     * Returns up to {@code limit} entries matching all non-null / non-zero filters,
     * newest first.
     *
     * @param actor         filter by actor name, or {@code null} to match any actor
     * @param world         filter by world name, or {@code null} to match any world
     * @param cx            centre X — ignored when {@code radius <= 0}
     * @param cy            centre Y — ignored when {@code radius <= 0}
     * @param cz            centre Z — ignored when {@code radius <= 0}
     * @param radius        Euclidean radius filter; {@code 0} disables spatial filtering
     * @param since         earliest epoch-ms to include, or {@code 0} for no lower bound
     * @param actionFilter  action to filter on, or {@code null} for any action
     * @param limit         maximum number of rows to return
     */
    public synchronized List<LogEntry> query(String actor, String world,
                                              int cx, int cy, int cz,
                                              int radius,
                                              long since,
                                              BlockLogAction actionFilter,
                                              int limit) throws Exception {
        reconnectIfNeeded();

        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();

        // An empty string is treated like null. Since LogEntry stores null world and actor as "",
        // those rows cannot be selected by name.
        if (actor != null && !actor.isEmpty()) {
            appendAnd(where);
            where.append("actor = ?");
            params.add(actor);
        }
        if (world != null && !world.isEmpty()) {
            appendAnd(where);
            where.append("world = ?");
            params.add(world);
        }
        // BETWEEN is inclusive on both ends. With cx = 100 and radius 5, x runs from 95 to 105, a
        // cube of side 2r + 1.
        if (radius > 0) {
            appendAnd(where);
            where.append("x BETWEEN ? AND ? AND y BETWEEN ? AND ? AND z BETWEEN ? AND ?");
            params.add(cx - radius); params.add(cx + radius);
            params.add(cy - radius); params.add(cy + radius);
            params.add(cz - radius); params.add(cz + radius);
        }
        if (since > 0) {
            appendAnd(where);
            where.append("time >= ?");
            params.add(since);
        }
        if (actionFilter != null) {
            appendAnd(where);
            where.append("action = ?");
            params.add(actionFilter.name());
        }

        StringBuilder sql = new StringBuilder(
                "SELECT id, time, actor, action, world, x, y, z, data, rolled_back FROM log_entries");
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        sql.append(" ORDER BY time DESC LIMIT ?");
        // LIMIT is the last placeholder, so this value must be added after every WHERE parameter.
        // A limit of 0 or less falls back to 100.
        params.add(limit > 0 ? limit : 100);

        PreparedStatement ps = conn.prepareStatement(sql.toString());
        try {
            bindParams(ps, params);
            ResultSet rs = ps.executeQuery();
            try {
                List<LogEntry> results = new ArrayList<LogEntry>();
                while (rs.next()) {
                    LogEntry entry = rowToEntry(rs);

                    if (radius > 0) {
                        int dx = entry.getX() - cx;
                        int dy = entry.getY() - cy;
                        int dz = entry.getZ() - cz;
                        // The SQL cube is only a prefilter, and this keeps points inside the true
                        // sphere. With radius 10, a corner such as (cx+10, cy+10, cz+10) gives 300
                        // > 100 and is dropped. LIMIT is applied before this step, so fewer than
                        // limit rows can come back even when more matches exist.
                        if (dx * dx + dy * dy + dz * dz > (long) radius * radius) {
                            continue;
                        }
                    }
                    results.add(entry);
                }
                return results;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Returns entries inside a 3-D bounding box at the given world, newest first.
     *
     * @param actor         filter by actor name, or {@code null}
     * @param world         filter by world name, or {@code null}
     * @param minX/minY/minZ lower corner of the bounding box
     * @param maxX/maxY/maxZ upper corner of the bounding box
     * @param since         earliest epoch-ms to include, or {@code 0}
     * @param actionFilter  action to filter on, or {@code null}
     * @param limit         maximum number of rows to return
     */
    public synchronized List<LogEntry> queryInBox(String actor, String world,
                                                   int minX, int minY, int minZ,
                                                   int maxX, int maxY, int maxZ,
                                                   long since,
                                                   BlockLogAction actionFilter,
                                                   int limit) throws Exception {
        reconnectIfNeeded();

        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();

        if (actor != null && !actor.isEmpty()) {
            appendAnd(where);
            where.append("actor = ?");
            params.add(actor);
        }
        if (world != null && !world.isEmpty()) {
            appendAnd(where);
            where.append("world = ?");
            params.add(world);
        }
        // The box is always applied. If a min is greater than its max, BETWEEN matches nothing and
        // the result is empty.
        appendAnd(where);
        where.append("x BETWEEN ? AND ? AND y BETWEEN ? AND ? AND z BETWEEN ? AND ?");
        params.add(minX); params.add(maxX);
        params.add(minY); params.add(maxY);
        params.add(minZ); params.add(maxZ);
        if (since > 0) {
            appendAnd(where);
            where.append("time >= ?");
            params.add(since);
        }
        if (actionFilter != null) {
            appendAnd(where);
            where.append("action = ?");
            params.add(actionFilter.name());
        }

        StringBuilder sql = new StringBuilder(
                "SELECT id, time, actor, action, world, x, y, z, data, rolled_back FROM log_entries");
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        sql.append(" ORDER BY time DESC LIMIT ?");
        params.add(limit > 0 ? limit : 100);

        PreparedStatement ps = conn.prepareStatement(sql.toString());
        try {
            bindParams(ps, params);
            ResultSet rs = ps.executeQuery();
            try {
                List<LogEntry> results = new ArrayList<LogEntry>();
                while (rs.next()) {
                    results.add(rowToEntry(rs));
                }
                return results;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    // ── Rollback state flag ──────────────────────────────────────────────────

    /**
     * Sets the {@code rolled_back} flag for all entries whose {@code id} appears
     * in {@code ids}. The id list is processed in chunks of {@code SQLITE_MAX_VARS}
     * so no individual query ever exceeds SQLite's bind-parameter limit.
     *
     * @param ids        primary keys to update; may be of any size — chunking is automatic
     * @param rolledBack {@code true} to mark as rolled back, {@code false} to undo
     */
    public synchronized void markRolledBack(List<Integer> ids, boolean rolledBack) throws Exception {
        if (ids == null || ids.isEmpty()) return;
        reconnectIfNeeded();

        int flag = rolledBack ? 1 : 0;
        int total = ids.size();

        // Process in chunks to stay under the parameter limit
        for (int start = 0; start < total; start += SQLITE_MAX_VARS) {
            int end  = Math.min(start + SQLITE_MAX_VARS, total);
            int size = end - start;

            StringBuilder inClause = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i > 0) inClause.append(',');
                inClause.append('?');
            }

            String sql = "UPDATE log_entries SET rolled_back = ? WHERE id IN ("
                       + inClause + ");";

            conn.setAutoCommit(false);
            PreparedStatement ps = conn.prepareStatement(sql);
            try {
                ps.setInt(1, flag);
                for (int i = 0; i < size; i++) {
                    // Parameter 1 is the flag, so ids start at index 2.
                    ps.setInt(i + 2, ids.get(start + i));
                }
                ps.executeUpdate();
                conn.commit();
            } catch (Exception e) {
                try { conn.rollback(); } catch (SQLException ignored) {}
                throw e;
            } finally {
                try { conn.setAutoCommit(true); } catch (SQLException ignored) {}
                ps.close();
            }
        }
    }

    // ── Purge ────────────────────────────────────────────────────────────────

    /**
     * Deletes all entries whose timestamp is strictly less than {@code beforeMs}.
     *
     * @param beforeMs exclusive upper bound — epoch milliseconds
     * @return number of rows deleted
     */
    public synchronized int purge(long beforeMs) throws Exception {
        reconnectIfNeeded();
        PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM log_entries WHERE time < ?;");
        try {
            ps.setLong(1, beforeMs);
            // Rows with time exactly equal to beforeMs are kept. The statement runs in autocommit
            // mode, so the delete commits at once.
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    // ── Metrics ──────────────────────────────────────────────────────────────

    /** Returns the total number of rows in the log_entries table. */
    public synchronized int countAll() throws Exception {
        reconnectIfNeeded();
        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM log_entries;");
            try {
                return rs.next() ? rs.getInt(1) : 0;
            } finally {
                rs.close();
            }
        } finally {
            st.close();
        }
    }

    /**
     * Returns the SQLite database file size in bytes.
     * Returns {@code 0} for MySQL mode (file size is not locally available).
     */
    public long sizeBytes() {
        // This reads only the main database file, so data still in the separate WAL file is not
        // counted. It touches no connection, which is why it is not synchronized.
        if (mode == Mode.MYSQL || dbFile == null) return 0L;
        return dbFile.exists() ? dbFile.length() : 0L;
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    private static void appendAnd(StringBuilder sb) {
        if (sb.length() > 0) sb.append(" AND ");
    }

    private static void bindParams(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object p = params.get(i);
            if (p instanceof String) {
                ps.setString(i + 1, (String) p);
            } else if (p instanceof Long) {
                ps.setLong(i + 1, (Long) p);
            } else {
                // Anything that is not a String or Long is cast to Integer. The callers only add
                // Strings, boxed ints, and the long since value, which boxes to Long.
                ps.setInt(i + 1, (Integer) p);
            }
        }
    }

    private static void createIndexSilent(Statement st, String ddl) {
        try {
            st.execute(ddl);
        } catch (SQLException ignored) {
            // Typically the index already exists
        }
    }

    private static LogEntry rowToEntry(ResultSet rs) throws SQLException {
        int     id         = rs.getInt("id");
        long    time       = rs.getLong("time");
        String  actor      = rs.getString("actor");
        String  actionStr  = rs.getString("action");
        String  world      = rs.getString("world");
        int     x          = rs.getInt("x");
        int     y          = rs.getInt("y");
        int     z          = rs.getInt("z");
        String  data       = rs.getString("data");
        // The flag is stored as 0 or 1 so the same column works on both back-ends. Any nonzero
        // value reads as true.
        boolean rolledBack = rs.getInt("rolled_back") != 0;

        BlockLogAction action = BlockLogAction.fromString(actionStr);
        // Stored action names that fromString does not recognise come back as BLOCK_BREAK.
        if (action == null) action = BlockLogAction.BLOCK_BREAK; // fallback

        LogEntry entry = new LogEntry(time, actor, action, world, x, y, z, data);
        entry.setId(id);
        entry.setRolledBack(rolledBack);
        return entry;
    }
}
