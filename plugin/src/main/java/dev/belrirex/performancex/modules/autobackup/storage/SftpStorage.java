package dev.belrirex.performancex.modules.autobackup.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * SFTP storage backend that shells out to the system {@code scp} binary.
 *
 * <p>Password auth goes through {@code sshpass}; without a password an optional
 * key file is passed to {@code scp -i}.
 *
 * <p><b>Limitations:</b>
 * <ul>
 *   <li>No remote retention — {@link #pruneOld(int)} only logs a notice.</li>
 *   <li>No listing — {@link #listBackups()} always returns an empty list.</li>
 * </ul>
 */
public final class SftpStorage implements StorageBackend {

    private final String host;
    private final int port;
    private final String user;
    private final String password;     // may be empty
    private final String keyFile;      // may be empty
    private final String remotePath;
    private final boolean strictHostChecking;
    private final Logger log;

    public SftpStorage(String host, int port, String user,
                       String password, String keyFile, String remotePath,
                       boolean strictHostChecking, Logger log) {
        this.host = host;
        this.port = port;
        this.user = user;
        // Null is folded into empty here so buildScpCommand can test both fields with isEmpty
        // alone.
        this.password = password == null ? "" : password;
        this.keyFile = keyFile == null ? "" : keyFile;
        this.remotePath = remotePath;
        this.strictHostChecking = strictHostChecking;
        this.log = log;
    }

    @Override
    public String id() { return "sftp"; }

    @Override
    public void upload(File archive, String backupName) throws Exception {
        List<String> cmd = buildScpCommand();
        cmd.add(archive.getAbsolutePath());
        // For example, remotePath "/srv/b" and name "x.zip" give "user@host:/srv/b/x.zip". A
        // trailing slash on remotePath produces "//".
        String dest = user + "@" + host + ":" + remotePath + "/" + backupName;
        cmd.add(dest);

        // Logged through joinCmdMasked; the sshpass password travels in the environment, not
        // the command line.
        log.info("[SftpStorage] Running: " + joinCmdMasked(cmd));
        int exit = runScpProcess(cmd);
        // Any nonzero exit counts as failure. runScpProcess has already logged the captured output
        // as a warning.
        if (exit != 0) {
            throw new IOException("scp exited with code " + exit
                    + " while uploading " + backupName);
        }
        log.info("[SftpStorage] Uploaded " + backupName + " to "
                + host + ":" + remotePath);
    }

    @Override
    public void pruneOld(int keepCount) throws Exception {
        // Remote retention is left to the admin; this only logs a notice.
        log.info("[SftpStorage] Remote retention is not supported for SFTP/SCP — "
                + "please manage old backups on "
                + host + ":" + remotePath + " manually "
                + "(or via a server-side cron job). "
                + "Configured retention: " + keepCount + ".");
    }

    @Override
    public List<String> listBackups() throws Exception {
        log.warning("[SftpStorage] Listing not supported for SCP. "
                + "Use a different backend to restore.");
        // Each call returns a fresh mutable list.
        return new ArrayList<>();
    }

    @Override
    public void download(String backupName, File destFile) throws Exception {
        List<String> cmd = buildScpCommand();
        cmd.add(user + "@" + host + ":" + remotePath + "/" + backupName);
        cmd.add(destFile.getAbsolutePath());

        log.info("[SftpStorage] Running: " + joinCmdMasked(cmd));
        int exit = runScpProcess(cmd);
        if (exit != 0) {
            throw new IOException("scp exited with code " + exit
                    + " while downloading " + backupName);
        }
        log.info("[SftpStorage] Downloaded " + backupName + " -> "
                + destFile.getAbsolutePath());
    }

    // ----- subprocess helpers --------------------------------------------------

    private List<String> buildScpCommand() {
        List<String> cmd = new ArrayList<>();
        // sshpass has to come first because it wraps the whole scp invocation and feeds it the
        // password.
        if (!password.isEmpty()) {
            cmd.add("sshpass");
            cmd.add("-e");
        }
        cmd.add("scp");
        // scp takes the port as uppercase -P. Lowercase -p is a different scp flag.
        cmd.add("-P");
        cmd.add(String.valueOf(port));
        if (!strictHostChecking) {
            cmd.add("-o");
            cmd.add("StrictHostKeyChecking=no");
        }
        // A key file is passed only when no password is set. If both are configured, the password
        // wins and the key is ignored.
        if (password.isEmpty() && !keyFile.isEmpty()) {
            cmd.add("-i");
            cmd.add(keyFile);
        }
        return cmd;
    }

    private int runScpProcess(List<String> cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // sshpass -e reads the password from SSHPASS, keeping it out of the process list.
        if (!password.isEmpty()) {
            pb.environment().put("SSHPASS", password);
        }
        // Merging stderr into stdout leaves one stream to drain. Reading it to EOF before waitFor
        // keeps scp from blocking on a full output pipe.
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        int exit = proc.waitFor();
        // Output is logged only on failure; on success it is discarded.
        if (exit != 0 && output.length() > 0) {
            log.warning("[SftpStorage] scp output: " + output.toString().trim());
        }
        return exit;
    }

    /** Joins the command for logging, masking the password argument. */
    private String joinCmdMasked(List<String> cmd) {
        List<String> masked = new ArrayList<>(cmd);
        // Only the first "-p" is masked. That is the sshpass password flag; scp's port flag is
        // uppercase "-P" and does not match.
        int idx = masked.indexOf("-p");
        if (idx >= 0 && idx + 1 < masked.size()) {
            masked.set(idx + 1, "***");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < masked.size(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(masked.get(i));
        }
        return sb.toString();
    }
}
