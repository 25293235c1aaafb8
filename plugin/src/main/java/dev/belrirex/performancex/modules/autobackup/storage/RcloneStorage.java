/*
 * Stores and retrieves backup zips by running the rclone command-line program as a child process.
 * upload runs copy into the remote. listBackups and pruneOld run lsf and keep the sorted names
 * with the backup prefix and .zip suffix, and pruneOld then removes the lowest of them. Both
 * process helpers merge stderr into stdout and read all output before waiting, and the exit code
 * decides success.
 */
package dev.belrirex.performancex.modules.autobackup.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Uploads backups via the rclone CLI tool.
 *
 * Requires rclone to be installed and accessible from the server host.
 *
 * The remote string is passed verbatim to rclone; old backups are deleted as
 * "<remote>/<name>" and downloads use "copyto" on "<remote>/<backupName>".
 */
public final class RcloneStorage implements StorageBackend {

    private final String rclonePath;
    /**
     * Used unchanged as the copy and lsf target and joined with "/" to form file paths.
     */
    private final String remote;
    private final Logger log;

    public RcloneStorage(String rclonePath, String remote, Logger log) {
        // A null or empty path falls back to the bare name rclone, which is looked up on the
        // program search path when the process starts.
        this.rclonePath = (rclonePath != null && !rclonePath.isEmpty()) ? rclonePath : "rclone";
        this.remote     = remote;
        this.log        = log;
    }

    @Override
    public String id() { return "rclone"; }

    @Override
    public void upload(File archive, String backupName) throws Exception {
        // rclone copy <archive> <remote>  -- uploads the file to the remote path
        List<String> cmd = new ArrayList<String>();
        cmd.add(rclonePath);
        cmd.add("copy");
        cmd.add(archive.getAbsolutePath());
        // rclone copy keeps the source file name, so the remote object is named after archive;
        // backupName appears only in the log.
        cmd.add(remote);

        log.info("[RcloneStorage] Running: " + joinCmd(cmd));
        int exit = runAndWait(cmd);
        // Any nonzero exit fails the upload; rclone's own output was logged only at FINE level.
        if (exit != 0) {
            throw new IOException("rclone copy exited with code " + exit);
        }
        log.info("[RcloneStorage] Uploaded " + backupName + " -> " + remote);
    }

    @Override
    public void pruneOld(int keepCount) throws Exception {
        // Zero or a negative count disables pruning and no process is started.
        if (keepCount <= 0) return;

        // List files on remote
        List<String> listCmd = new ArrayList<String>();
        listCmd.add(rclonePath);
        listCmd.add("lsf");
        listCmd.add(remote);

        List<String> names = runAndCollectLines(listCmd);
        // null means lsf exited nonzero; pruning is skipped rather than deleting on a failed
        // listing.
        if (names == null) {
            log.warning("[RcloneStorage] Could not list remote files for pruning.");
            return;
        }

        List<String> backups = new ArrayList<String>();
        for (String n : names) {
            n = n.trim();
            if (n.startsWith("performancex-backup-") && n.endsWith(".zip")) {
                backups.add(n);
            }
        }
        Collections.sort(backups);

        // Example: 6 matching names with keepCount 4 deletes indices 0 and 1; fewer names than
        // keepCount makes toDelete negative, so nothing runs.
        int toDelete = backups.size() - keepCount;
        for (int i = 0; i < toDelete; i++) {
            String target = remote + "/" + backups.get(i);
            List<String> delCmd = new ArrayList<String>();
            delCmd.add(rclonePath);
            delCmd.add("deletefile");
            delCmd.add(target);
            log.info("[RcloneStorage] Deleting old backup: " + target);
            int exit = runAndWait(delCmd);
            // A failed deletefile is logged and the remaining deletions still run.
            if (exit != 0) {
                log.warning("[RcloneStorage] deletefile exited with code " + exit + " for " + target);
            }
        }
    }

    @Override
    public List<String> listBackups() throws Exception {
        List<String> listCmd = new ArrayList<String>();
        listCmd.add(rclonePath);
        listCmd.add("lsf");
        listCmd.add(remote);

        List<String> lines = runAndCollectLines(listCmd);
        // A failed listing is reported as an empty list, not an exception.
        if (lines == null) {
            log.warning("[RcloneStorage] Could not list remote files.");
            return new ArrayList<String>();
        }
        List<String> backups = new ArrayList<String>();
        for (String n : lines) {
            n = n.trim();
            if (n.startsWith("performancex-backup-") && n.endsWith(".zip")) {
                backups.add(n);
            }
        }
        Collections.sort(backups);
        return backups;
    }

    @Override
    public void download(String backupName, File destFile) throws Exception {
        // copyto writes to the exact destination path, so the content lands in destFile itself
        // rather than in a directory named after it.
        String src = remote + "/" + backupName;
        List<String> cmd = new ArrayList<String>();
        cmd.add(rclonePath);
        cmd.add("copyto");
        cmd.add(src);
        cmd.add(destFile.getAbsolutePath());
        log.info("[RcloneStorage] Running: " + joinCmd(cmd));
        int exit = runAndWait(cmd);
        if (exit != 0) {
            throw new IOException("rclone copyto exited with code " + exit + " while downloading " + backupName);
        }
        log.info("[RcloneStorage] Download complete: " + backupName + " -> " + destFile.getAbsolutePath());
    }

    // ------------------------------------------------------------------
    // Process helpers
    // ------------------------------------------------------------------

    private int runAndWait(List<String> cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // With stderr merged there is a single stream, so draining it to the end is enough to keep
        // the child from blocking on either pipe.
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        // Drain stdout/stderr to prevent the process from blocking
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            String output = sb.toString().trim();
            if (!output.isEmpty()) {
                log.fine("[RcloneStorage] " + output);
            }
        } finally {
            reader.close();
        }
        // Called only after output reaches end of stream; the returned exit code is what callers
        // check.
        return proc.waitFor();
    }

    private List<String> runAndCollectLines(List<String> cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        // Nonzero exit returns null so callers can tell a failed listing from an empty one.
        // Because stderr is merged, lines may include rclone messages as well as names, and
        // callers filter them by name pattern.
        int exit = proc.waitFor();
        if (exit != 0) return null;
        return lines;
    }

    /**
     * For log lines only; arguments are joined with single spaces and no quoting.
     */
    private String joinCmd(List<String> cmd) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cmd.size(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(cmd.get(i));
        }
        return sb.toString();
    }
}
