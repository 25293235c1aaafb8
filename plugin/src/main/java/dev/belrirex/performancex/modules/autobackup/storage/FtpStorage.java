/*
 * Stores, lists, fetches and prunes backup zips on an FTP server by speaking the protocol directly
 * over sockets. Each of upload, pruneOld, listBackups and download opens its own control
 * connection, reads the greeting, logs in, switches to binary type and walks into the remote
 * directory, creating missing parts. It then does its work and sends QUIT, closing the socket in a
 * finally block. File transfers and name listings each open a fresh passive data connection: PASV
 * gives the address, the command is sent, the data socket connects, then the 1xx reply and, after
 * the data closes, the final reply are read.
 */
package dev.belrirex.performancex.modules.autobackup.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads backups to an FTP server using plain java.net.Socket connections
 * for both the control channel and the PASV data connection.
 *
 * Only PASSIVE mode is supported.
 */
public final class FtpStorage implements StorageBackend {

    /**
     * Read timeout on control sockets and on the NLST data socket: a reply that does not arrive
     * within 30 s makes readLine throw SocketTimeoutException. It does not bound the connect done
     * by the Socket constructor.
     */
    private static final int CONNECT_TIMEOUT_MS = 30_000;
    /**
     * Applied as the read timeout on the STOR and RETR data sockets.
     */
    private static final int DATA_TIMEOUT_MS    = 300_000; // 5 min for large uploads
    /**
     * Chunk size for streaming bytes between disk and data socket.
     */
    private static final int BUFFER_SIZE        = 65_536;

    private final String host;
    private final int    port;
    private final String user;
    private final String password;
    private final String remotePath;
    /**
     * Consulted only by upload, which refuses to run when false; listing, pruning and download
     * always use PASV.
     */
    private final boolean passive;
    private final Logger log;

    /**
     * Stores the settings unchanged; no connection is made here, and each operation reconnects
     * with these values.
     */
    public FtpStorage(String host, int port, String user, String password,
                      String remotePath, boolean passive, Logger log) {
        this.host       = host;
        this.port       = port;
        this.user       = user;
        this.password   = password;
        this.remotePath = remotePath;
        this.passive    = passive;
        this.log        = log;
    }

    @Override
    public String id() { return "ftp"; }

    // ------------------------------------------------------------------
    // Upload
    // ------------------------------------------------------------------

    @Override
    public void upload(File archive, String backupName) throws Exception {
        // The constructor connects immediately; the finally below closes the control socket even
        // when a reply check throws.
        Socket ctrl = new Socket(host, port);
        ctrl.setSoTimeout(CONNECT_TIMEOUT_MS);
        try {
            // Commands are written with explicit CRLF and flushed by hand, so the platform line
            // separator never reaches the server.
            PrintWriter cmd = new PrintWriter(ctrl.getOutputStream(), true);
            BufferedReader resp = new BufferedReader(new InputStreamReader(ctrl.getInputStream(), StandardCharsets.UTF_8));

            // Read server greeting
            String greeting = readReply(resp);
            // 220 is the ready greeting; any other code aborts before credentials are sent.
            if (!greeting.startsWith("220")) throw new IOException("FTP: unexpected greeting: " + greeting);

            // Login
            login(cmd, resp);

            // Set binary type
            sendCommand(cmd, resp, "TYPE I");

            // Navigate / create remote directory
            cdOrCreate(cmd, resp, remotePath);

            // Passive data connection
            if (!passive) throw new IOException("FTP active mode is not supported; set passive: true");
            // The file is stored under backupName in the directory that cdOrCreate left current.
            uploadPassive(archive, backupName, cmd, resp);

            sendCommand(cmd, resp, "QUIT");
        } finally {
            ctrl.close();
        }
        // Reached only after QUIT was answered and the socket closed; any earlier failure
        // propagates and skips this log line.
        log.info("[FtpStorage] Uploaded " + backupName + " to " + host + ":" + remotePath);
    }

    /**
     * Runs one passive STOR on a control connection that is already logged in and in the target
     * directory.
     */
    private void uploadPassive(File archive, String backupName,
                               PrintWriter cmd, BufferedReader resp) throws Exception {
        // PASV command
        String pasvReply = sendCommand(cmd, resp, "PASV");
        int[] dataConn = parsePasv(pasvReply);
        String dataHost = dataConn[0] + "." + dataConn[1] + "." + dataConn[2] + "." + dataConn[3];
        int dataPort    = dataConn[4] * 256 + dataConn[5];

        // STOR command before connecting data socket (server waits for the data conn)
        cmd.print("STOR " + backupName + "\r\n");
        cmd.flush();

        // Connect data socket and stream the file
        Socket data = new Socket(dataHost, dataPort);
        data.setSoTimeout(DATA_TIMEOUT_MS);
        try {
            // The 1xx reply is read only after the data socket is connected, since a server may
            // hold it back until the data connection exists; reading it earlier could stall until
            // the control timeout.
            String resp150 = readReply(resp);
            if (!resp150.startsWith("1")) throw new IOException("FTP STOR failed: " + resp150);

            // The server learns where the data ends only from the data socket closing in the
            // finally below.
            OutputStream os = data.getOutputStream();
            FileInputStream fis = new FileInputStream(archive);
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int read;
                while ((read = fis.read(buf)) != -1) {
                    os.write(buf, 0, read);
                }
                os.flush();
            } finally {
                fis.close();
            }
        } finally {
            // Closing the data socket marks end of file for the server, so it must happen before
            // the final reply is awaited.
            data.close();
        }

        // Wait for 226 transfer complete
        String resp226 = readReply(resp);
        // Any 2xx is accepted; another code here means the remote file may be missing or
        // incomplete.
        if (!resp226.startsWith("2")) throw new IOException("FTP STOR did not complete cleanly: " + resp226);
    }

    // ------------------------------------------------------------------
    // Prune
    // ------------------------------------------------------------------

    @Override
    public void pruneOld(int keepCount) throws Exception {
        // Zero or a negative count disables pruning and no connection is opened.
        if (keepCount <= 0) return;

        Socket ctrl = new Socket(host, port);
        ctrl.setSoTimeout(CONNECT_TIMEOUT_MS);
        try {
            PrintWriter cmd = new PrintWriter(ctrl.getOutputStream(), true);
            BufferedReader resp = new BufferedReader(new InputStreamReader(ctrl.getInputStream(), StandardCharsets.UTF_8));

            // The greeting is read only to keep replies paired with commands; its code is not
            // checked here.
            readReply(resp); // greeting
            login(cmd, resp);
            sendCommand(cmd, resp, "TYPE I");
            cdOrCreate(cmd, resp, remotePath);

            // NLST: list files
            List<String> names = nlst(cmd, resp);
            List<String> backups = new ArrayList<String>();
            for (String n : names) {
                n = n.trim();
                // Only names with the backup prefix and .zip suffix count, so other files in the
                // directory are never deleted.
                if (n.startsWith("performancex-backup-") && n.endsWith(".zip")) {
                    backups.add(n);
                }
            }
            // After sorting, the lowest names come first and are the ones removed.
            Collections.sort(backups);

            // Example: 7 matching backups with keepCount 5 gives toDelete 2, removing indices 0
            // and 1; with 3 backups toDelete is -2 and the loop does nothing.
            int toDelete = backups.size() - keepCount;
            for (int i = 0; i < toDelete; i++) {
                String reply = sendCommand(cmd, resp, "DELE " + backups.get(i));
                // A refused DELE is logged and the loop moves on to the next name instead of
                // aborting.
                if (reply.startsWith("2") || reply.startsWith("250")) {
                    log.info("[FtpStorage] Deleted old backup: " + backups.get(i));
                } else {
                    log.warning("[FtpStorage] DELE " + backups.get(i) + " returned: " + reply);
                }
            }

            sendCommand(cmd, resp, "QUIT");
        } finally {
            ctrl.close();
        }
    }

    // ------------------------------------------------------------------
    // List backups
    // ------------------------------------------------------------------

    @Override
    public List<String> listBackups() throws Exception {
        Socket ctrl = new Socket(host, port);
        ctrl.setSoTimeout(CONNECT_TIMEOUT_MS);
        // Created before the try so it can be returned after the control socket is closed.
        List<String> backups = new ArrayList<String>();
        try {
            PrintWriter cmd = new PrintWriter(ctrl.getOutputStream(), true);
            BufferedReader resp = new BufferedReader(new InputStreamReader(ctrl.getInputStream(), StandardCharsets.UTF_8));

            readReply(resp); // greeting
            login(cmd, resp);
            sendCommand(cmd, resp, "TYPE I");
            cdOrCreate(cmd, resp, remotePath);

            // Filtered and sorted as in pruneOld, so the returned order matches the order pruning
            // deletes in; an empty directory yields an empty list.
            List<String> names = nlst(cmd, resp);
            for (String n : names) {
                n = n.trim();
                if (n.startsWith("performancex-backup-") && n.endsWith(".zip")) {
                    backups.add(n);
                }
            }
            Collections.sort(backups);

            sendCommand(cmd, resp, "QUIT");
        } finally {
            ctrl.close();
        }
        return backups;
    }

    // ------------------------------------------------------------------
    // Download
    // ------------------------------------------------------------------

    @Override
    public void download(String backupName, File destFile) throws Exception {
        Socket ctrl = new Socket(host, port);
        ctrl.setSoTimeout(CONNECT_TIMEOUT_MS);
        try {
            PrintWriter cmd = new PrintWriter(ctrl.getOutputStream(), true);
            BufferedReader resp = new BufferedReader(new InputStreamReader(ctrl.getInputStream(), StandardCharsets.UTF_8));

            readReply(resp); // greeting
            login(cmd, resp);
            sendCommand(cmd, resp, "TYPE I");
            cdOrCreate(cmd, resp, remotePath);

            log.info("[FtpStorage] Downloading " + backupName + " -> " + destFile.getAbsolutePath());

            // Passive data connection
            String pasvReply = sendCommand(cmd, resp, "PASV");
            // Same decoding as in uploadPassive: four numbers form the IPv4 host, and the last two
            // give the port as high * 256 + low.
            int[] dataConn = parsePasv(pasvReply);
            String dataHost = dataConn[0] + "." + dataConn[1] + "." + dataConn[2] + "." + dataConn[3];
            int dataPort    = dataConn[4] * 256 + dataConn[5];

            // RETR command before connecting data socket
            cmd.print("RETR " + backupName + "\r\n");
            cmd.flush();

            // Connect data socket and stream the file to disk
            Socket data = new Socket(dataHost, dataPort);
            data.setSoTimeout(DATA_TIMEOUT_MS);
            try {
                // A missing remote file is refused here, before destFile is opened, so the
                // destination is left untouched.
                String resp150 = readReply(resp);
                if (!resp150.startsWith("1")) throw new IOException("FTP RETR failed: " + resp150);

                InputStream is = data.getInputStream();
                // destFile is created or truncated; if the transfer breaks midway the partial file
                // stays on disk.
                FileOutputStream fos = new FileOutputStream(destFile);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int read;
                    // Reading ends when the server closes the data connection after the last byte.
                    while ((read = is.read(buf)) != -1) {
                        fos.write(buf, 0, read);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                data.close();
            }

            // Wait for 226 transfer complete
            String resp226 = readReply(resp);
            // A non-2xx final reply after the data ended means the downloaded bytes may be
            // incomplete.
            if (!resp226.startsWith("2")) throw new IOException("FTP RETR did not complete cleanly: " + resp226);

            sendCommand(cmd, resp, "QUIT");
        } finally {
            ctrl.close();
        }
        // Integer division: a 1536-byte file is logged as 1 KB.
        log.info("[FtpStorage] Download complete: " + backupName + " (" + destFile.length() / 1024L + " KB)");
    }

    // ------------------------------------------------------------------
    // FTP protocol helpers
    // ------------------------------------------------------------------

    private String sendCommand(PrintWriter cmd, BufferedReader resp, String command) throws IOException {
        // Each call reads back exactly one reply, keeping replies in step with commands; STOR,
        // RETR and NLST are sent by hand because the data socket must connect before their reply
        // is read.
        cmd.print(command + "\r\n");
        cmd.flush();
        return readReply(resp);
    }

    /**
     * Reads a complete (possibly multi-line) FTP reply and returns the full text.
     * A single-line reply ends after its first line; a multi-line reply ("XYZ-")
     * ends at the first line that starts with the reply code followed by a space.
     */
    private String readReply(BufferedReader resp) throws IOException {
        // Lines are joined with no separator, so callers rely only on the leading code and the
        // PASV numbers. Example: "230-Welcome" sets code 230 and continues; "230 Login ok" ends
        // the reply. A first line shorter than three characters sets no code and reading goes on;
        // at end of stream whatever was collected, possibly an empty string, is returned and fails
        // the callers' prefix checks.
        StringBuilder sb = new StringBuilder();
        String line;
        String code = null;
        while ((line = resp.readLine()) != null) {
            sb.append(line);
            if (code == null && line.length() >= 3) {
                code = line.substring(0, 3);
                if (line.length() < 4 || line.charAt(3) != '-') {
                    break;
                }
            } else if (code != null && (line.startsWith(code + " ") || line.equals(code))) {
                // Multi-line replies: first line is "XYZ-", last is "XYZ "
                break;
            }
        }
        return sb.toString();
    }

    private void login(PrintWriter cmd, BufferedReader resp) throws IOException {
        // Three outcomes: a 3xx reply leads to PASS, which must then answer 2xx; a 2xx reply means
        // the user is in without a password; anything else throws.
        String userReply = sendCommand(cmd, resp, "USER " + user);
        // 331 means "need password"
        if (userReply.startsWith("3")) {
            String passReply = sendCommand(cmd, resp, "PASS " + password);
            if (!passReply.startsWith("2")) throw new IOException("FTP login failed: " + passReply);
        } else if (!userReply.startsWith("2")) {
            throw new IOException("FTP USER command failed: " + userReply);
        }
    }

    /** Ensures the given slash-separated path exists, creating directories as needed. */
    private void cdOrCreate(PrintWriter cmd, BufferedReader resp, String path) throws IOException {
        // Example: "/backups/server1" splits into "", "backups" and "server1". Empty parts, from a
        // leading or doubled slash, are skipped, so each segment is entered relative to the
        // current directory, starting from the login directory rather than the server root.
        String[] parts = path.split("/");
        for (String part : parts) {
            if (part.isEmpty()) continue;
            String cwdReply = sendCommand(cmd, resp, "CWD " + part);
            // Only 550 counts as a missing directory worth creating; any other non-2xx reply stops
            // the walk with an exception.
            if (cwdReply.startsWith("550")) {
                // Directory does not exist -- create it
                String mkdReply = sendCommand(cmd, resp, "MKD " + part);
                if (!mkdReply.startsWith("2") && !mkdReply.startsWith("257")) {
                    throw new IOException("FTP MKD " + part + " failed: " + mkdReply);
                }
                String cwdReply2 = sendCommand(cmd, resp, "CWD " + part);
                if (!cwdReply2.startsWith("2") && !cwdReply2.startsWith("250")) {
                    throw new IOException("FTP CWD after MKD failed: " + cwdReply2);
                }
            } else if (!cwdReply.startsWith("2") && !cwdReply.startsWith("250")) {
                throw new IOException("FTP CWD " + part + " failed: " + cwdReply);
            }
        }
    }

    /** Issues NLST in the current remote directory and returns the list of file names via data socket. */
    private List<String> nlst(PrintWriter cmd, BufferedReader resp) throws Exception {
        // Same passive handshake as the transfers; names arrive as text lines on the data
        // connection.
        String pasvReply = sendCommand(cmd, resp, "PASV");
        int[] dataConn = parsePasv(pasvReply);
        String dataHost = dataConn[0] + "." + dataConn[1] + "." + dataConn[2] + "." + dataConn[3];
        int dataPort    = dataConn[4] * 256 + dataConn[5];

        cmd.print("NLST\r\n");
        cmd.flush();

        Socket data = new Socket(dataHost, dataPort);
        // Listings use the shorter control timeout rather than the transfer timeout.
        data.setSoTimeout(CONNECT_TIMEOUT_MS);
        List<String> names = new ArrayList<String>();
        try {
            String resp150 = readReply(resp);
            if (!resp150.startsWith("1")) throw new IOException("FTP NLST failed: " + resp150);

            BufferedReader dataReader = new BufferedReader(new InputStreamReader(data.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                // Ends when the server closes the data connection after the last name.
                while ((line = dataReader.readLine()) != null) {
                    names.add(line.trim());
                }
            } finally {
                dataReader.close();
            }
        } finally {
            data.close();
        }

        // Consume the 226
        readReply(resp);
        // The completion reply read just above is not checked; reading it keeps it from being
        // taken as the reply to the next command.
        return names;
    }

    /**
     * Captures the six comma-separated numbers inside the parentheses; because the code uses
     * find(), any surrounding text is ignored.
     */
    private static final Pattern PASV_PATTERN = Pattern.compile("\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)\\)");

    /**
     * Values are not range-checked; a reply without the parenthesised group throws before any data
     * socket is opened.
     */
    private int[] parsePasv(String pasvReply) throws IOException {
        Matcher m = PASV_PATTERN.matcher(pasvReply);
        if (!m.find()) throw new IOException("FTP could not parse PASV response: " + pasvReply);
        int[] result = new int[6];
        for (int i = 0; i < 6; i++) {
            result[i] = Integer.parseInt(m.group(i + 1));
        }
        return result;
    }

    private String readAll(InputStream is) throws IOException {
        // Reads the whole stream as UTF-8 text; currently unused
        byte[] buf = new byte[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();
        int read;
        while ((read = is.read(buf)) != -1) {
            sb.append(new String(buf, 0, read, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
