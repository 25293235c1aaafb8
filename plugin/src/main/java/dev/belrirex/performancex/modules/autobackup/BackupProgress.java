package dev.belrirex.performancex.modules.autobackup;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread-safe live progress snapshot for an in-progress AutoBackup job.
 * Written from the archiver/saver/uploader thread; read from any other
 * thread. All fields are volatile or AtomicLong — no synchronization needed.
 *
 * Use {@link #reset(String)} before a new backup, mutate from the background thread,
 * snapshot-read from other threads.
 */
public final class BackupProgress {

    /**
     * isActive treats SAVING, ARCHIVING and UPLOADING as running, and IDLE, DONE and FAILED as
     * not.
     */
    public enum Phase {
        IDLE,       // nothing in progress
        SAVING,     // flushing world saves before archive
        ARCHIVING,  // packing world files into ZIP (the long step)
        UPLOADING,  // remote backends uploading
        DONE,       // finished, archive on disk
        FAILED      // aborted
    }

    /**
     * Each getter reads one field on its own, so several reads in a row may mix values from before
     * and after an update.
     */
    private volatile Phase phase = Phase.IDLE;
    private volatile String backupName = "";
    private volatile String currentFile = "";
    private volatile String currentBackend = "";
    private volatile String errorMessage = "";

    /**
     * Zero until the first reset; elapsedMs reports 0 while it is zero.
     */
    private volatile long startTimeMs = 0L;
    private volatile long archiveSizeBytes = 0L;

    private final AtomicLong filesWritten = new AtomicLong();
    private final AtomicLong filesSkipped = new AtomicLong();
    private final AtomicLong bytesRaw = new AtomicLong();

    /**
     * Starts in SAVING, not IDLE, so isActive is true at once. Phase is set before the counters
     * are zeroed, so a reader may briefly see SAVING with the previous job's counts.
     */
    public void reset(String name) {
        this.backupName = name;
        this.phase = Phase.SAVING;
        this.currentFile = "";
        this.currentBackend = "";
        this.errorMessage = "";
        this.archiveSizeBytes = 0L;
        this.startTimeMs = System.currentTimeMillis();
        filesWritten.set(0L);
        filesSkipped.set(0L);
        bytesRaw.set(0L);
    }

    public void setPhase(Phase p) { this.phase = p; }
    public void setCurrentFile(String f) { this.currentFile = f; }
    public void setCurrentBackend(String b) { this.currentBackend = b; }
    public void addFile() { filesWritten.incrementAndGet(); }
    public void addSkipped() { filesSkipped.incrementAndGet(); }
    public void addBytes(long n) { bytesRaw.addAndGet(n); }

    /**
     * Counters and the error message are kept, so the finished totals stay readable.
     */
    public void markDone(long sizeBytes) {
        this.archiveSizeBytes = sizeBytes;
        this.currentFile = "";
        this.currentBackend = "";
        this.phase = Phase.DONE;
    }

    public void markFailed(String msg) {
        this.errorMessage = msg != null ? msg : "unknown error";
        this.currentFile = "";
        this.currentBackend = "";
        this.phase = Phase.FAILED;
    }

    public Phase phase() { return phase; }
    public String backupName() { return backupName; }
    public String currentFile() { return currentFile; }
    public String currentBackend() { return currentBackend; }
    public String errorMessage() { return errorMessage; }
    public long filesWritten() { return filesWritten.get(); }
    public long filesSkipped() { return filesSkipped.get(); }
    public long bytesRaw() { return bytesRaw.get(); }
    public long archiveSizeBytes() { return archiveSizeBytes; }
    public long startTimeMs() { return startTimeMs; }

    /**
     * No end time is stored, so this keeps growing after DONE or FAILED.
     */
    public long elapsedMs() {
        return startTimeMs > 0L ? System.currentTimeMillis() - startTimeMs : 0L;
    }

    public boolean isActive() {
        return phase == Phase.SAVING || phase == Phase.ARCHIVING || phase == Phase.UPLOADING;
    }
}
