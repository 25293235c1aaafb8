// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.configuration.file;

/** Output options of a YamlConfiguration. */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() { return header; }
    public YamlConfigurationOptions header(String value) { this.header = value; return this; }
    public boolean copyDefaults() { return copyDefaults; }
    public YamlConfigurationOptions copyDefaults(boolean value) { this.copyDefaults = value; return this; }
}
