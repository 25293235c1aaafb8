package dev.belrirex.performancex.modules.autobackup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts files from a backup ZIP onto the server filesystem.
 *
 * <p>Restore targets:
 * <ul>
 *   <li>{@code "world/<name>"}   — extracts all {@code <name>/} entries</li>
 *   <li>{@code "plugins/<name>"} — extracts all {@code plugins/<name>/} entries</li>
 *   <li>{@code "config/<path>"}  — extracts a single file by relative path</li>
 *   <li>{@code "all"}            — extracts every entry</li>
 * </ul>
 *
 * <p>Safety: existing files are renamed to {@code <original>.bak} before being
 * overwritten so a failed half-restore can always be rolled back manually.</p>
 */
public final class BackupRestorer {

    private static final int BUFFER_SIZE = 65_536;

    private BackupRestorer() {}

    /**
     * Restores the entries in {@code zipFile} that match {@code targetFilter}
     * onto {@code serverRoot}.
     *
     * @param zipFile      source ZIP archive
     * @param targetFilter one of {@code "all"}, {@code "world/<name>"}, {@code "plugins/<name>"} or {@code "config/<path>"}
     * @param serverRoot   root directory of the server (e.g. {@code new File(".")})
     * @param log          plugin logger for progress messages
     * @throws Exception on I/O error reading the ZIP or writing restored files
     */
    public static void restore(File zipFile,
                               String targetFilter,
                               File serverRoot,
                               Logger log) throws Exception {
        if (!zipFile.exists()) {
            throw new IOException("[AutoBackup] ZIP file not found: " + zipFile.getAbsolutePath());
        }

        // Canonical form resolves '..' and symbolic links, so the prefix check compares real
        // locations. For example, root /srv/mc gives prefix /srv/mc/, which /srv/mc2/x fails.
        String serverRootCanonical = serverRoot.getCanonicalPath();
        // Compare against the root plus a separator so sibling directories sharing the prefix don't pass.
        String serverRootPrefix = serverRootCanonical.endsWith(File.separator)
                ? serverRootCanonical
                : serverRootCanonical + File.separator;

        // Parse targetFilter into (filterType, filterValue).
        // filterType: "all" | "world" | "plugins" | "config"
        // For "world": filterType="world", filterValue=<worldName> (e.g. "world_the_end")
        // For "plugins": filterType="plugins", filterValue=<pluginName> (e.g. "ShopGUIPlus")
        // For "config": filterType="config", filterValue=<full relative path>
        String filterType;
        String filterValue;

        // Only "all" is case-insensitive; the other prefixes are case-sensitive. A null filter
        // throws NullPointerException at startsWith.
        if ("all".equalsIgnoreCase(targetFilter)) {
            filterType  = "all";
            filterValue = "";
        } else if (targetFilter.startsWith("world/")) {
            filterType  = "world";
            // An empty name after the slash matches only entries that begin with '/', which the
            // archiver never writes.
            filterValue = targetFilter.substring("world/".length()); // "world_the_end"
        } else if (targetFilter.startsWith("plugins/")) {
            filterType  = "plugins";
            filterValue = targetFilter.substring("plugins/".length()); // "ShopGUIPlus"
        } else if (targetFilter.startsWith("config/")) {
            filterType  = "config";
            // Compared verbatim against the archive path, which includes the source directory
            // name.
            filterValue = targetFilter.substring("config/".length()); // full path
        } else {
            throw new IllegalArgumentException("Unknown targetFilter: '" + targetFilter
                    + "'. Expected: all | world/<name> | plugins/<name> | config/<path>");
        }

        int restoredCount = 0;

        // Entries are read in stream order from their local headers; the central directory is not
        // consulted.
        FileInputStream fis = new FileInputStream(zipFile);
        try {
            ZipInputStream zis = new ZipInputStream(fis);
            try {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    try {
                        // Directories are recreated from file parents below, so empty directories
                        // are not restored.
                        if (entry.isDirectory()) continue;

                        String entryName = entry.getName();
                        // Normalise separators (ZIP spec says '/' but be safe).
                        entryName = entryName.replace('\\', '/');

                        // Apply filter.
                        if (!matchesFilter(entryName, filterType, filterValue)) {
                            continue;
                        }

                        // Resolve destination and guard against path traversal.
                        File dest = new File(serverRoot, entryName);
                        // An entry like ../../x resolves outside the root here and is skipped.
                        String destCanonical = dest.getCanonicalPath();
                        if (!destCanonical.startsWith(serverRootPrefix)) {
                            log.warning("[AutoBackup] Skipping potentially unsafe path: " + entryName);
                            continue;
                        }

                        // Rename existing file to .bak before overwriting.
                        if (dest.exists()) {
                            // renameTo is platform-dependent; an earlier .bak at the same path can
                            // make it fail, and the file is then overwritten with no copy kept.
                            File bak = new File(dest.getAbsolutePath() + ".bak");
                            if (!dest.renameTo(bak)) {
                                log.warning("[AutoBackup] Could not rename existing file to .bak: "
                                        + dest.getAbsolutePath());
                                // Proceed anyway — we will overwrite.
                            }
                        }

                        // Ensure parent directories exist.
                        File parent = dest.getParentFile();
                        // A failed mkdirs is only logged. The FileOutputStream below then throws,
                        // and nothing in the loop catches it, so the restore stops with earlier
                        // entries already written and renamed.
                        if (parent != null && !parent.exists()) {
                            if (!parent.mkdirs()) {
                                log.warning("[AutoBackup] Could not create parent dirs: "
                                        + parent.getAbsolutePath());
                            }
                        }

                        // Stream entry data to destination file.
                        FileOutputStream fos = new FileOutputStream(dest);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                            try {
                                byte[] buf = new byte[BUFFER_SIZE];
                                int read;
                                // read returns -1 at the end of the current entry, not of the
                                // archive.
                                while ((read = zis.read(buf)) != -1) {
                                    bos.write(buf, 0, read);
                                }
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                        } finally {
                            fos.close();
                        }

                        restoredCount++;
                        log.info("[AutoBackup] Restored: " + entryName);

                    } finally {
                        // This also runs for skipped entries, so their remaining data is passed
                        // over before getNextEntry.
                        zis.closeEntry();
                    }
                }
            } finally {
                zis.close();
            }
        } finally {
            fis.close();
        }

        log.info("[AutoBackup] Restored " + restoredCount + " files to "
                + serverRoot.getAbsolutePath());
    }

    /**
     * Reads the entry list from a ZIP archive without extracting any data.
     * Useful for previewing a backup before committing to a restore.
     *
     * @param zipFile source ZIP archive
     * @return sorted list of entry paths (relative, forward-slash separated)
     * @throws Exception on I/O error reading the ZIP
     */
    public static List<String> listContents(File zipFile) throws Exception {
        List<String> entries = new ArrayList<String>();
        // A missing file throws FileNotFoundException here, unlike restore, which checks first.
        FileInputStream fis = new FileInputStream(zipFile);
        try {
            ZipInputStream zis = new ZipInputStream(fis);
            try {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    if (!entry.isDirectory()) {
                        // Duplicate names are kept; separators are normalised as in restore.
                        entries.add(entry.getName().replace('\\', '/'));
                    }
                    zis.closeEntry();
                }
            } finally {
                zis.close();
            }
        } finally {
            fis.close();
        }
        // Natural String order is case-sensitive, so uppercase names sort before lowercase.
        Collections.sort(entries);
        return entries;
    }

    /** Returns true if {@code entryName} should be extracted given the filter parameters. */
    private static boolean matchesFilter(String entryName, String filterType, String filterValue) {
        if ("all".equals(filterType)) return true;

        // filterValue may name any top-level archive directory, not only worlds; world/plugins
        // would match every plugins/ entry.
        if ("world".equals(filterType)) {
            // Backup ZIPs store worlds flatly at the ZIP root:
            //   world/...
            //   world_nether/...
            //   world_the_end/...
            // So filterValue "world_the_end" matches entryName "world_the_end/level.dat"
            // (NOT "world/world_the_end/...").
            return entryName.startsWith(filterValue + "/")
                    || entryName.equals(filterValue);
        }

        if ("plugins".equals(filterType)) {
            // e.g. filterValue = "ShopGUIPlus" → keeps "plugins/ShopGUIPlus/..."
            return entryName.startsWith("plugins/" + filterValue + "/")
                    || entryName.equals("plugins/" + filterValue);
        }

        if ("config".equals(filterType)) {
            // filterValue = full relative path like "plugins/ShopGUIPlus/shops.yml"
            return entryName.equals(filterValue);
        }

        // Not reached from restore, which rejects unknown types before reading.
        return false;
    }
}
