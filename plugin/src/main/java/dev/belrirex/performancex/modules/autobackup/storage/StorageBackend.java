package dev.belrirex.performancex.modules.autobackup.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract storage backend used to move finished zip archives to their final
 * destination.
 */
public interface StorageBackend {

    /** Identifier for this backend (e.g. "sftp"). */
    String id();

    /**
     * Upload a finished zip archive to the backend.
     *
     * @param archive    the local zip file already written to disk
     * @param backupName the logical name of the backup on the backend
     * @throws Exception if the upload fails
     */
    void upload(File archive, String backupName) throws Exception;

    /**
     * Prune old backups so that at most {@code keepCount} newest archives remain.
     * Backends that cannot list their objects may do nothing here.
     */
    void pruneOld(int keepCount) throws Exception;

    /**
     * List available backup archive names in this backend. Default returns empty list.
     */
    default List<String> listBackups() throws Exception {
        // Each call returns a fresh mutable list. Backends that cannot enumerate their objects
        // rely on this default.
        return new ArrayList<>();
    }

    /**
     * Download a backup archive from the backend to a local file.
     * Default throws UnsupportedOperationException.
     */
    default void download(String backupName, File destFile) throws Exception {
        // The message names the backend through id(), e.g. "download() not supported by sftp".
        throw new UnsupportedOperationException("download() not supported by " + id());
    }
}
