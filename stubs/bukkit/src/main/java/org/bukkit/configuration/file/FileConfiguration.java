// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.configuration.file;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A configuration that is read from and written to a file. */
public abstract class FileConfiguration extends MemorySection {
    private FileConfiguration defaults;

    public FileConfiguration() {}

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void save(String file) throws IOException { save(new File(file)); }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public void load(String file) throws IOException, InvalidConfigurationException { load(new File(file)); }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
        reader.close();
        loadFromString(sb.toString());
    }

    /** Values read where this configuration holds none (a plug-in's bundled file). */
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    public FileConfiguration getDefaults() { return defaults; }

    @Override protected MemorySection defaultsSection(boolean create) {
        // Bukkit's addDefault starts a MemoryConfiguration when no defaults exist; this stub
        // starts a YamlConfiguration.
        if (defaults == null && create) defaults = new YamlConfiguration();
        return defaults;
    }

    protected boolean hasDefaults() { return defaults != null; }
}
