package dev.belrirex.performancex.modules.autobackup.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads backups to an S3-compatible object store over plain HTTP(S) with
 * AWS Signature Version 4 request signing, using path-style addressing
 * ({@code <endpoint>/<bucket>/<prefix><name>}).
 */
public final class S3Storage implements StorageBackend {

    private static final int CONNECT_TIMEOUT_MS = 30_000;
    private static final int READ_TIMEOUT_MS    = 300_000; // 5 min for large transfers
    private static final int BUFFER_SIZE        = 65_536;
    private static final String EMPTY_SHA256 =
            "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855";
    private static final Pattern KEY = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL);
    private static final Pattern NEXT_TOKEN =
            Pattern.compile("<NextContinuationToken>(.*?)</NextContinuationToken>", Pattern.DOTALL);

    private final String endpoint;
    private final String bucket;
    private final String prefix;
    private final String region;
    private final String accessKey;
    private final String secretKey;
    private final Logger log;

    public S3Storage(String endpoint, String bucket, String prefix, String region,
                     String accessKey, String secretKey, Logger log) {
        // A trailing slash on the endpoint would double the separator before the bucket.
        this.endpoint  = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.bucket    = bucket;
        this.prefix    = prefix == null ? "" : prefix;
        this.region    = region;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.log       = log;
    }

    @Override
    public String id() { return "s3"; }

    // ------------------------------------------------------------------
    // Upload
    // ------------------------------------------------------------------

    @Override
    public void upload(File archive, String backupName) throws Exception {
        String key = prefix + backupName;
        HttpURLConnection conn = open("PUT", objectPath(key), new TreeMap<String, String>(), sha256Hex(archive));
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(archive.length());
        try (OutputStream os = conn.getOutputStream(); InputStream in = new FileInputStream(archive)) {
            copy(in, os);
        }
        expectOk(conn, "PUT " + key);
        log.info("[S3Storage] Uploaded " + backupName + " to s3://" + bucket + "/" + key);
    }

    // ------------------------------------------------------------------
    // Prune
    // ------------------------------------------------------------------

    @Override
    public void pruneOld(int keepCount) throws Exception {
        if (keepCount <= 0) return;
        // Names carry a sortable timestamp, so the oldest come first.
        List<String> backups = listBackups();
        int toDelete = backups.size() - keepCount;
        for (int i = 0; i < toDelete; i++) {
            String key = prefix + backups.get(i);
            HttpURLConnection conn = open("DELETE", objectPath(key), new TreeMap<String, String>(), EMPTY_SHA256);
            int code = conn.getResponseCode();
            drain(conn);
            if (code / 100 == 2) {
                log.info("[S3Storage] Deleted old backup: " + backups.get(i));
            } else {
                log.warning("[S3Storage] DELETE " + key + " returned HTTP " + code);
            }
        }
    }

    // ------------------------------------------------------------------
    // List backups
    // ------------------------------------------------------------------

    @Override
    public List<String> listBackups() throws Exception {
        List<String> backups = new ArrayList<String>();
        String token = null;
        do {
            TreeMap<String, String> query = new TreeMap<String, String>();
            query.put("list-type", "2");
            query.put("prefix", prefix);
            if (token != null) query.put("continuation-token", token);
            HttpURLConnection conn = open("GET", "/" + encode(bucket, true), query, EMPTY_SHA256);
            String xml = new String(expectOk(conn, "LIST " + bucket), StandardCharsets.UTF_8);

            Matcher m = KEY.matcher(xml);
            while (m.find()) {
                String key = unescapeXml(m.group(1));
                if (!key.startsWith(prefix)) continue;
                String n = key.substring(prefix.length());
                if (n.startsWith("performancex-backup-") && n.endsWith(".zip")) backups.add(n);
            }
            Matcher t = NEXT_TOKEN.matcher(xml);
            token = xml.contains("<IsTruncated>true</IsTruncated>") && t.find() ? unescapeXml(t.group(1)) : null;
        } while (token != null);
        Collections.sort(backups);
        return backups;
    }

    // ------------------------------------------------------------------
    // Download
    // ------------------------------------------------------------------

    @Override
    public void download(String backupName, File destFile) throws Exception {
        String key = prefix + backupName;
        log.info("[S3Storage] Downloading " + backupName + " -> " + destFile.getAbsolutePath());
        HttpURLConnection conn = open("GET", objectPath(key), new TreeMap<String, String>(), EMPTY_SHA256);
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            expectOk(conn, "GET " + key);
        }
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(destFile)) {
            copy(in, out);
        }
    }

    // ------------------------------------------------------------------
    // Signed requests (AWS Signature Version 4)
    // ------------------------------------------------------------------

    private String objectPath(String key) {
        return "/" + encode(bucket, true) + "/" + encode(key, false);
    }

    /** Opens a connection to {@code path} on the endpoint with the SigV4 headers already set. */
    private HttpURLConnection open(String method, String path, TreeMap<String, String> query,
                                   String payloadSha256) throws Exception {
        StringBuilder canonicalQuery = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (canonicalQuery.length() > 0) canonicalQuery.append('&');
            canonicalQuery.append(encode(e.getKey(), true)).append('=').append(encode(e.getValue(), true));
        }
        URL url = new URL(endpoint + path + (canonicalQuery.length() > 0 ? "?" + canonicalQuery : ""));
        // Matches the Host header HttpURLConnection sends: the port only when it is not the default.
        String host = url.getHost() + (url.getPort() != -1 && url.getPort() != url.getDefaultPort()
                ? ":" + url.getPort() : "");

        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        String amzDate = stamp.format(new Date());
        String date = amzDate.substring(0, 8);

        String signedHeaders = "host;x-amz-content-sha256;x-amz-date";
        String canonicalRequest = method + "\n"
                + url.getPath() + "\n"
                + canonicalQuery + "\n"
                + "host:" + host + "\n"
                + "x-amz-content-sha256:" + payloadSha256 + "\n"
                + "x-amz-date:" + amzDate + "\n"
                + "\n"
                + signedHeaders + "\n"
                + payloadSha256;
        String scope = date + "/" + region + "/s3/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

        byte[] signingKey = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        signingKey = hmac(signingKey, region);
        signingKey = hmac(signingKey, "s3");
        signingKey = hmac(signingKey, "aws4_request");
        String signature = hex(hmac(signingKey, stringToSign));

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestProperty("x-amz-date", amzDate);
        conn.setRequestProperty("x-amz-content-sha256", payloadSha256);
        conn.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
        return conn;
    }

    /** Reads the whole response body; a non-2xx status becomes an IOException with the body text. */
    private static byte[] expectOk(HttpURLConnection conn, String what) throws IOException {
        int code = conn.getResponseCode();
        InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) { copy(is, body); }
        }
        if (code / 100 != 2) {
            String text = body.toString("UTF-8");
            throw new IOException("S3 " + what + " failed: HTTP " + code
                    + (text.isEmpty() ? "" : " " + text.substring(0, Math.min(200, text.length()))));
        }
        return body.toByteArray();
    }

    private static void drain(HttpURLConnection conn) {
        try {
            InputStream in = conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) { try (InputStream is = in) { copy(is, new ByteArrayOutputStream()); } }
        } catch (IOException ignored) { }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buf)) != -1) out.write(buf, 0, read);
        out.flush();
    }

    private static String sha256Hex(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buf)) != -1) md.update(buf, 0, read);
        }
        return hex(md.digest());
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    /** SigV4 URI encoding: unreserved characters stay, everything else is %XX; '/' stays in paths. */
    private static String encode(String s, boolean encodeSlash) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~' || (c == '/' && !encodeSlash)) {
                sb.append(c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                  .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
            }
        }
        return sb.toString();
    }

    private static String unescapeXml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
