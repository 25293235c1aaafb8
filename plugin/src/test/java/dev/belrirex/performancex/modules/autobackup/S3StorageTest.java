/*
 * Runs auto-backup against an in-process HttpServer that plays an S3 bucket named px and keeps its
 * objects in a map. Each request must carry an AWS Signature V4 style Authorization header, an
 * x-amz-date and a payload hash equal to the body's SHA-256. The test backs up with /px backup
 * now. Then, in a second host run on the same root, it lists, restores and confirms, and checks
 * that the world file is put back.
 */
package dev.belrirex.performancex.modules.autobackup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import examplehost.bukkit.BukkitExampleHost;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Auto-backup to the s3 backend, against an S3-compatible listener on 127.0.0.1. */
class S3StorageTest {

    /**
     * Seeded into the bucket before each test under the same prefix and name pattern as real
     * archives, so that retention: 1 has an extra archive to prune.
     */
    private static final String OLD = "backups/performancex-backup-2000-01-01_00-00-00.zip";

    @TempDir
    Path root;

    /**
     * Bound afresh before each test and stopped after it; the port it gets is written into the
     * module config.
     */
    private HttpServer s3;
    /** Bucket "px": object key to content. */
    private final Map<String, byte[]> objects = new ConcurrentSkipListMap<>();

    @BeforeEach
    void startListener() throws IOException {
        // JUnit builds a new instance for each test, so the map starts empty and gets the seed
        // here, before the listener can be reached.
        objects.put(OLD, new byte[] {1, 2, 3});
        // Port 0 makes the system pick a free port, which is read back through getAddress; backlog
        // 0 asks for the default.
        s3 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Path-style addressing: the context matches /px and every path under it, so bucket-level
        // requests and object requests both reach handle.
        s3.createContext("/px", this::handle);
        s3.start();
    }

    @AfterEach
    void stopListener() {
        // Delay 0 stops at once without waiting for open exchanges to finish.
        s3.stop(0);
    }

    /** Answers signed PUT, GET, DELETE of objects and ListObjectsV2; anything unsigned gets 403. */
    private void handle(HttpExchange ex) throws IOException {
        // Read before anything else, because the payload hash is compared against these bytes and
        // PUT stores them.
        byte[] body = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        // A request counts as signed only if three things hold. The header must have exactly this
        // shape: access key AKID, an 8-digit date, region us-east-1, service s3, these three
        // signed headers and 64 hex digits of signature. x-amz-date must be present.
        // x-amz-content-sha256 must be the lowercase hex SHA-256 of the body, so a client that
        // sends another value, such as a placeholder for an unsigned payload, gets 403.
        boolean signed = auth != null && auth.matches("AWS4-HMAC-SHA256 Credential=AKID/\\d{8}/us-east-1/s3/aws4_request, "
                + "SignedHeaders=host;x-amz-content-sha256;x-amz-date, Signature=[0-9a-f]{64}")
                && ex.getRequestHeaders().getFirst("x-amz-date") != null && sha256(body).equals(sha);
        String path = ex.getRequestURI().getRawPath();
        // Everything after /px/ is the object key, percent-decoded, so /px/backups/a.zip gives
        // backups/a.zip. Both /px and /px/ give the empty key, which marks a bucket-level request.
        String key = path.length() > "/px/".length() ? URLDecoder.decode(path.substring("/px/".length()), StandardCharsets.UTF_8) : "";
        // The default is an empty 200 reply, which is also what PUT and any method not handled
        // below get.
        byte[] reply = new byte[0];
        int code = 200;
        if (!signed) {
            code = 403;
        } else if (key.isEmpty() && ex.getRequestMethod().equals("GET")) {
            // A GET on the bucket is treated as ListObjectsV2. Keys come out in sorted map order,
            // filtered by the prefix query value, and IsTruncated is always false, so the client
            // never pages.
            String prefix = query(ex).getOrDefault("prefix", "");
            StringBuilder xml = new StringBuilder("<ListBucketResult><IsTruncated>false</IsTruncated>");
            for (String k : objects.keySet()) if (k.startsWith(prefix)) xml.append("<Contents><Key>").append(k).append("</Key></Contents>");
            reply = xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8);
        } else if (ex.getRequestMethod().equals("PUT")) {
            // Overwrites any object that has the same key.
            objects.put(key, body);
        } else if (ex.getRequestMethod().equals("GET")) {
            reply = objects.get(key);
            // A missing key is answered with 404 and an empty body.
            if (reply == null) { reply = new byte[0]; code = 404; }
        } else if (ex.getRequestMethod().equals("DELETE")) {
            // Removing a key that is absent still answers 204.
            objects.remove(key);
            code = 204;
        }
        // For 204 the length -1 means no body at all. For other codes the exact reply length is
        // sent; a length of 0 selects chunked encoding under the HttpServer contract, and the
        // empty write followed by close ends it.
        ex.sendResponseHeaders(code, code == 204 ? -1 : reply.length);
        if (code != 204) ex.getResponseBody().write(reply);
        ex.close();
    }

    /**
     * Splits the raw query on & and each pair on its first =, decoding both sides. A name without
     * = maps to the empty string, and a repeated name keeps its last value. So
     * list-type=2&prefix=backups%2F gives list-type → 2 and prefix → backups/.
     */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static String sha256(byte[] data) {
        try {
            // Every Java platform must provide SHA-256, so the catch only wraps the checked
            // exception.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void backupUploadsListsRestoresAndPrunesAgainstS3() throws Exception {
        Path modules = Files.createDirectories(root.resolve("plugins/PerformanceX/modules"));
        Files.createDirectories(root.resolve("world"));
        Files.writeString(root.resolve("world/level.dat"), "level");
        // The empty schedule leaves only the manual backup, and retention 1 keeps one archive in
        // the bucket. The endpoint points at this listener's port, with the credentials and region
        // the signature check expects.
        Files.writeString(modules.resolve("auto-backup.yml"), "schedule: ''\npre-backup-save: false\nretention: 1\n"
                + "include:\n  worlds: true\n  plugins: false\n"
                + "backends:\n  s3:\n    enabled: true\n    endpoint: http://127.0.0.1:" + s3.getAddress().getPort() + "\n"
                + "    bucket: px\n    prefix: backups/\n    region: us-east-1\n    access-key: AKID\n    secret-key: SECRET\n");
        List<String> out = BukkitExampleHost.run(List.of("/px enable auto-backup", "/px backup now"), "--root", root.toString());
        assertTrue(out.contains("[LOG INFO] [PerformanceX] [AutoBackup] Upload to s3 succeeded."), String.join("\n", out));
        // One object left means the new archive was uploaded and the seeded one was pruned.
        assertEquals(1, objects.size());
        String name = objects.keySet().iterator().next().substring("backups/".length());
        assertTrue(name.startsWith("performancex-backup-") && !OLD.endsWith(name));

        // Changing the world file makes the restore observable, because the restore must bring
        // back the archived content.
        Files.writeString(root.resolve("world/level.dat"), "changed");
        // A second host run over the same root, so the module has to be enabled again. restore
        // list reads the bucket listing, then the named archive is restored in full and confirmed.
        out = BukkitExampleHost.run(List.of("/px enable auto-backup", "/px restore list s3",
                "/px restore " + name + " all", "/px restore confirm"), "--root", root.toString());
        assertTrue(out.stream().anyMatch(l -> l.contains(name)));
        assertTrue(out.contains("[CONSOLE] [PX] Restore complete — " + name), String.join("\n", out));
        assertEquals("level", Files.readString(root.resolve("world/level.dat")));
    }
}
