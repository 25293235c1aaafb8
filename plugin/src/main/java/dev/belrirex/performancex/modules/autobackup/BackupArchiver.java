package dev.belrirex.performancex.modules.autobackup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs selected server directories into a compressed ZIP file for backup.
 *
 * <p>Strategy:
 * <ul>
 *   <li>{@link ZipOutputStream} wraps a {@link FileOutputStream} for the destination file.</li>
 *   <li>Each file is streamed through a {@link BufferedInputStream} — files of any size can be
 *       archived without loading them into heap all at once.</li>
 *   <li>Zip entry paths are prefixed with the source directory's name (e.g. {@code world/level.dat}), so
 *       {@link BackupRestorer} can restore them directly.</li>
 *   <li>Exception-safe: files that throw during read are logged and skipped; archiving continues.</li>
 *   <li>No external library required — pure {@code java.util.zip}.</li>
 * </ul>
 *
 * <p>Exclude-pattern matching supports these styles:
 * <ul>
 *   <li>Exact relative path: {@code plugins/MyPlugin/cache.dat}</li>
 *   <li>Wildcard suffix: {@code *.log} — matches any file whose name ends with {@code .log}</li>
 * </ul>
 */
public final class BackupArchiver {

    /**
     * Sizes both the BufferedInputStream and the copy array, so each read moves up to 65,536
     * bytes.
     */
    private static final int BUFFER_SIZE = 65_536; // 64 KB read buffer
    /**
     * A progress line is logged whenever the written-file count is a multiple of this: 500, 1000,
     * 1500.
     */
    private static final int PROGRESS_FILE_INTERVAL = 500;

    private BackupArchiver() {}

    /**
     * Creates a backup ZIP at {@code destFile} containing all files under {@code sources},
     * excluding entries matched by {@code excludePatterns}.
     *
     * @param sources         directories to include (their name is preserved inside the archive)
     * @param excludePatterns patterns to exclude (exact relative path or {@code *.ext} wildcard)
     * @param destFile        output ZIP file (parent dirs must exist)
     * @param compressionLevel 0–9 (or {@code Deflater.DEFAULT_COMPRESSION} = -1)
     * @param log             plugin logger for progress messages
     * @param progress        optional live progress tracker, may be {@code null}
     * @return the created {@link File}
     * @throws IOException on fatal I/O errors (destination unwritable, out of disk, etc.)
     */
    public static File createArchive(List<File> sources,
                                     List<String> excludePatterns,
                                     File destFile,
                                     int compressionLevel,
                                     Logger log,
                                     BackupProgress progress) throws IOException {
        // A null list is treated as empty, so nothing is excluded.
        if (excludePatterns == null) excludePatterns = new ArrayList<String>();

        // Shared by reference across the recursion, so nested addDirectory and addFile calls add
        // to one set of totals without returning them.
        long[] counters = new long[3]; // [0]=count written, [1]=bytes written, [2]=count skipped

        FileOutputStream fos = new FileOutputStream(destFile);
        try {
            ZipOutputStream zos = new ZipOutputStream(fos);
            // Levels outside -1..9 throw IllegalArgumentException. fos is still closed by the
            // outer finally.
            zos.setLevel(compressionLevel);
            try {
                for (File source : sources) {
                    // Null or missing sources are skipped without a log line; a null list itself
                    // throws.
                    if (source == null || !source.exists()) continue;
                    log.info("[AutoBackup] Packing: " + source.getAbsolutePath());
                    if (source.isDirectory()) {
                        // Only the last path component becomes the prefix, so /srv/mc/world gives
                        // entries like world/level.dat. Two sources with the same name can produce
                        // identical entry paths, which ZipOutputStream rejects with a
                        // duplicate-entry ZipException.
                        addDirectory(zos, source, source.getName(), excludePatterns, log, counters, progress);
                    } else {
                        // sources is normally a list of directories, but support addFile too
                        if (!shouldExclude(source.getName(), false, excludePatterns)) {
                            // Only the bare file name is checked against the patterns, and the
                            // file sits at the archive root.
                            addFile(zos, source, source.getName(), log, counters, progress);
                        }
                    }
                }
                zos.flush();
            } finally {
                // Closing writes the ZIP central directory and also closes fos, so the later
                // fos.close() is a repeat close.
                zos.close();
            }
        } finally {
            fos.close();
        }

        // This is read after the streams are closed, so the central directory is counted. Integer
        // division truncates: 3,500,000 bytes gives 3417 KB, reported as 3 MB.
        long sizeKb = destFile.length() / 1024;
        log.info("[AutoBackup] Archive complete: " + destFile.getName()
                + " | files: " + counters[0]
                + " | skipped: " + counters[2]
                + " | size: " + (sizeKb >= 1024 ? (sizeKb / 1024) + " MB" : sizeKb + " KB"));

        return destFile;
    }

    /**
     * Recursively adds all files under {@code dir} to the ZIP with paths relative to
     * {@code entryPrefix}.
     */
    private static void addDirectory(ZipOutputStream zos,
                                     File dir,
                                     String entryPrefix,
                                     List<String> excludePatterns,
                                     Logger log,
                                     long[] counters,
                                     BackupProgress progress) throws IOException {
        // listFiles returns null on an I/O error or when dir is not a directory. That directory
        // then adds nothing, and nothing is logged.
        File[] children = dir.listFiles();
        if (children == null) return;

        log.info("[AutoBackup]   -> " + entryPrefix + "/ (" + children.length + " entries)");

        for (File child : children) {
            // Entry paths always use '/', whatever the platform separator, and start with the
            // source name, such as world/region/r.0.0.mca. Exact exclude patterns must use this
            // form.
            String childRelPath = entryPrefix + "/" + child.getName();
            // ZIP entries must not start with '/'
            if (childRelPath.startsWith("/")) childRelPath = childRelPath.substring(1);

            if (child.isDirectory()) {
                // An excluded directory is not descended into, so nothing beneath it reaches the
                // archive.
                if (shouldExclude(childRelPath, true, excludePatterns)) {
                    log.fine("[AutoBackup] Excluding dir: " + childRelPath);
                    continue;
                }
                addDirectory(zos, child, childRelPath, excludePatterns, log, counters, progress);
            } else {
                if (shouldExclude(childRelPath, false, excludePatterns)) {
                    log.fine("[AutoBackup] Excluding file: " + childRelPath);
                    continue;
                }
                addFile(zos, child, childRelPath, log, counters, progress);

                // Periodic progress log so the caller knows we haven't died mid-archive.
                if (counters[0] % PROGRESS_FILE_INTERVAL == 0) {
                    // counters[0] only grows after a full read, so after a skipped file the same
                    // count can match again. The byte figure is uncompressed input: 1,600,000
                    // bytes shows as 1 MB.
                    long kb = counters[1] / 1024;
                    log.info("[AutoBackup] Progress: " + counters[0] + " files packed ("
                            + (kb >= 1024 ? (kb / 1024) + " MB" : kb + " KB") + " raw)"
                            + " — current: " + childRelPath);
                }
            }
        }
    }

    /**
     * Adds a single file to the ZIP at {@code entryPath}.
     * Streams via {@link BufferedInputStream} — no full-file heap load.
     * Exceptions on individual files are swallowed (logged as WARNING) so one locked file
     * (e.g. session.lock being written right now) doesn't abort the whole backup.
     */
    private static void addFile(ZipOutputStream zos,
                                File file,
                                String entryPath,
                                Logger log,
                                long[] counters,
                                BackupProgress progress) throws IOException {
        if (progress != null) progress.setCurrentFile(entryPath);
        // The source file is opened before the entry, so a file that cannot be opened adds no
        // entry; one that fails mid-read still leaves a truncated entry under its name.
        ZipEntry entry = new ZipEntry(entryPath);
        entry.setTime(file.lastModified());
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (IOException e) {
            counters[2]++;
            if (progress != null) progress.addSkipped();
            log.warning("[AutoBackup] Skipping locked/unreadable file: "
                    + file.getAbsolutePath() + " (" + e.getMessage() + ")");
            return;
        }

        // Outside the try: a ZipException here, such as a duplicate entry name, propagates and
        // aborts the whole archive instead of skipping one file.
        try {
            zos.putNextEntry(entry);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        try {
            try {
                BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = bis.read(buf)) != -1) {
                        zos.write(buf, 0, read);
                        // Bytes are added as they are copied, so a file that fails partway still
                        // counts the bytes read so far.
                        counters[1] += read;
                        if (progress != null) progress.addBytes(read);
                    }
                } finally {
                    bis.close();
                }
            } finally {
                fis.close();
            }
            counters[0]++;
            if (progress != null) progress.addFile();
        } catch (IOException e) {
            // File locked (session.lock), socket file, etc. — skip gracefully.
            counters[2]++;
            if (progress != null) progress.addSkipped();
            log.warning("[AutoBackup] Skipping locked/unreadable file: "
                    + file.getAbsolutePath() + " (" + e.getMessage() + ")");
        } finally {
            // This runs after success and failure alike, so the stream is ready for the next
            // putNextEntry.
            zos.closeEntry();
        }
    }

    /**
     * Returns true if {@code relPath} matches any pattern in {@code patterns}.
     *
     * <p>Pattern matching rules:
     * <ul>
     *   <li>Exact relative-path match: pattern equals the path</li>
     *   <li>{@code *.ext} wildcard: path name ends with {@code .ext}</li>
     *   <li>{@code dirname/} with trailing slash: directory excluded by name</li>
     * </ul>
     */
    static boolean shouldExclude(String relPath, boolean isDir, List<String> patterns) {
        // No patterns means nothing is excluded.
        if (patterns == null || patterns.isEmpty()) return false;

        // Extract just the filename component for wildcard matching.
        int lastSlash = relPath.lastIndexOf('/');
        // For example, plugins/MyPlugin/cache.dat gives cache.dat.
        String name = lastSlash >= 0 ? relPath.substring(lastSlash + 1) : relPath;

        // The first matching pattern wins. Exact and bare-name patterns also apply to directories,
        // so plugins/MyPlugin excludes that whole tree.
        for (String pattern : patterns) {
            if (pattern == null || pattern.isEmpty()) continue;

            // The last component and the full relative path are compared. So cache/ excludes every
            // directory named cache at any depth, while a pattern with an inner slash, such as
            // plugins/SomeDir/, matches that relative path. For files these patterns fall through
            // to the checks below.
            if (isDir && pattern.endsWith("/")) {
                // Directory pattern: "plugins/SomeDir/"
                String dirName = pattern.substring(0, pattern.length() - 1);
                if (name.equals(dirName) || relPath.equals(dirName)) return true;
                continue;
            }

            // This also applies to directory names. A lone * leaves an empty suffix, which every
            // name ends with, so it excludes everything.
            if (pattern.startsWith("*")) {
                // Wildcard suffix: "*.log" → name.endsWith(".log")
                String suffix = pattern.substring(1); // strip the '*'
                if (name.endsWith(suffix)) return true;
                continue;
            }

            // Exact relative path match
            if (relPath.equals(pattern)) return true;
            // Also support pattern as just the filename (no slashes).
            if (!pattern.contains("/") && name.equals(pattern)) return true;
        }
        return false;
    }
}
