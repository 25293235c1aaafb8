package dev.belrirex.performancex.modules.autobackup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A scheduled auto-backup fires once its time has come. */
class AutoBackupScheduleTest {

    @TempDir
    Path root;

    @Test
    void scheduledBackupWritesAnArchive() throws Exception {
        Path modules = Files.createDirectories(root.resolve("plugins/PerformanceX/modules"));
        Path target = root.resolve("archives");
        Files.writeString(modules.resolve("auto-backup.yml"), "schedule: every 1s\npre-backup-save: false\n"
                + "include:\n  worlds: true\n  plugins: false\n"
                + "backends:\n  local:\n    enabled: true\n    path: " + target + "\n");
        // The schedule is checked every 1200 ticks: the first check takes the next run time, the
        // second (more than a second later) runs the backup.
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable auto-backup", "tick 1200", "lag 1100", "tick", "lag 0", "tick 1200"),
                "--root", root.toString());
        assertTrue(out.contains("[LOG INFO] [PerformanceX] [AutoBackup] Starting backup..."), String.join("\n", out));
        File[] archives = target.toFile().listFiles((d, n) -> n.startsWith("performancex-backup-") && n.endsWith(".zip"));
        assertEquals(1, archives == null ? 0 : archives.length);
    }
}
