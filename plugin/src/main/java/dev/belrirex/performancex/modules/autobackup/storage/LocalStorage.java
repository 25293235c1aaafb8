/*
 * Keeps backup zips in a directory on the local disk. upload and download copy a file into or out
 * of that directory through buffered streams. listBackups returns the matching names sorted, and
 * pruneOld deletes the lowest-sorting matches beyond the keep count. The directory is created, if
 * missing, only in the constructor.
 */
package dev.belrirex.performancex.modules.autobackup.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Copies the generated backup zip to a local directory on the server host.
 *
 * Pruning deletes the first files matching "performancex-backup-*.zip" in
 * name order.
 */
public final class LocalStorage implements StorageBackend {

    private static final int BUFFER_SIZE = 65_536; // 64 KiB copy buffer

    private final File   dir;
    private final Logger log;

    /**
     * A failed mkdirs is only logged and construction still succeeds; a later upload then fails
     * when FileOutputStream cannot create the file in the missing directory.
     */
    public LocalStorage(File dir, Logger log) {
        this.dir = dir;
        this.log = log;
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                log.info("[LocalStorage] Created backup directory: " + dir.getAbsolutePath());
            } else {
                log.warning("[LocalStorage] Could not create backup directory: " + dir.getAbsolutePath());
            }
        }
    }

    @Override
    public String id() { return "local"; }

    @Override
    public void upload(File archive, String backupName) throws Exception {
        // The copy takes backupName, not the archive's own name, and overwrites an existing file
        // of that name.
        File dest = new File(dir, backupName);
        log.info("[LocalStorage] Copying " + archive.getName() + " -> " + dest.getAbsolutePath());
        // Each stream is closed in its own finally so a failed read or write still releases the
        // file handles; closing the buffered output flushes any bytes it still holds.
        FileInputStream fis = new FileInputStream(archive);
        try {
            BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
            try {
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    try {
                        byte[] buf = new byte[BUFFER_SIZE];
                        int read;
                        while ((read = bis.read(buf)) != -1) {
                            bos.write(buf, 0, read);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } finally {
                    fos.close();
                }
            } finally {
                bis.close();
            }
        } finally {
            fis.close();
        }
        // Integer division: a 1536-byte backup is logged as 1 KB.
        long sizeKb = dest.length() / 1024L;
        log.info("[LocalStorage] Stored " + backupName + " (" + sizeKb + " KB)");
    }

    @Override
    public void pruneOld(int keepCount) throws Exception {
        // Zero or a negative count disables pruning.
        if (keepCount <= 0) return;
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String name) {
                return name.startsWith("performancex-backup-") && name.endsWith(".zip");
            }
        });
        // listFiles returns null when the directory is missing or cannot be read; that case and
        // having at most keepCount backups both mean nothing is deleted.
        if (files == null || files.length <= keepCount) return;

        List<String> names = new ArrayList<String>();
        for (File f : files) names.add(f.getName());
        Collections.sort(names); // name order; the first entries are deleted

        // Example: 7 matching files with keepCount 5 deletes the first 2 names after sorting.
        int toDelete = names.size() - keepCount;
        for (int i = 0; i < toDelete; i++) {
            File old = new File(dir, names.get(i));
            // A failed delete is only logged, and the loop continues with the next name.
            if (old.delete()) {
                log.info("[LocalStorage] Deleted old backup: " + names.get(i));
            } else {
                log.warning("[LocalStorage] Failed to delete old backup: " + names.get(i));
            }
        }
    }

    @Override
    public List<String> listBackups() throws Exception {
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String name) {
                return name.startsWith("performancex-backup-") && name.endsWith(".zip");
            }
        });
        List<String> names = new ArrayList<String>();
        // A missing or unreadable directory yields an empty list rather than an error.
        if (files == null) return names;
        for (File f : files) names.add(f.getName());
        Collections.sort(names);
        return names;
    }

    @Override
    public void download(String backupName, File destFile) throws Exception {
        File src = new File(dir, backupName);
        // Checked before destFile is opened, so an unknown name leaves the destination untouched.
        if (!src.exists()) throw new IOException("[LocalStorage] Backup not found: " + src.getAbsolutePath());
        log.info("[LocalStorage] Downloading " + backupName + " -> " + destFile.getAbsolutePath());
        FileInputStream fis = new FileInputStream(src);
        try {
            BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
            try {
                FileOutputStream fos = new FileOutputStream(destFile);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    try {
                        byte[] buf = new byte[BUFFER_SIZE];
                        int read;
                        while ((read = bis.read(buf)) != -1) {
                            bos.write(buf, 0, read);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } finally {
                    fos.close();
                }
            } finally {
                bis.close();
            }
        } finally {
            fis.close();
        }
        log.info("[LocalStorage] Download complete: " + backupName + " (" + destFile.length() / 1024L + " KB)");
    }
}
