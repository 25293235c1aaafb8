// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.plugin;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The contents of a plug-in's plugin.yml. */
public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private String website;
    private String apiVersion;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();
    private Map<?, ?> raw = Collections.emptyMap();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException { loadMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream)); }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException { loadMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader)); }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        // Bukkit checks the name's characters and turns spaces into underscores here; this stub
        // keeps the name as given.
        this.name = pluginName; this.version = pluginVersion; this.main = mainClass;
    }

    @SuppressWarnings("unchecked")
    private void loadMap(Object loaded) throws InvalidDescriptionException {
        if (!(loaded instanceof Map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        Map<?, ?> map = (Map<?, ?>) loaded;
        raw = map;
        if (map.get("name") == null) throw new InvalidDescriptionException("name is not defined");
        if (map.get("main") == null) throw new InvalidDescriptionException("main is not defined");
        if (map.get("version") == null) throw new InvalidDescriptionException("version is not defined");
        // Bukkit also rejects invalid name characters and a main class in the org.bukkit package;
        // this stub checks neither.
        name = map.get("name").toString().replace(' ', '_');
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        website = map.get("website") == null ? null : map.get("website").toString();
        apiVersion = map.get("api-version") == null ? null : map.get("api-version").toString();
        authors = stringList(map.get("authors"));
        if (map.get("author") != null) authors.add(0, map.get("author").toString());
        // Bukkit rejects a non-list depend or softdepend and turns spaces in each name into
        // underscores; this stub keeps a lone value as one entry and keeps spaces.
        depend = stringList(map.get("depend"));
        softDepend = stringList(map.get("softdepend"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) for (Map.Entry<?, ?> v : ((Map<?, ?>) e.getValue()).entrySet()) values.put(v.getKey().toString(), v.getValue());
                commands.put(e.getKey().toString(), values);
            }
        }
        if (map.get("permissions") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("permissions")).entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) for (Map.Entry<?, ?> v : ((Map<?, ?>) e.getValue()).entrySet()) values.put(v.getKey().toString(), v.getValue());
                permissions.put(e.getKey().toString(), values);
            }
        }
    }

    private static List<String> stringList(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) for (Object v : (List<?>) o) out.add(String.valueOf(v));
        else if (o != null) out.add(o.toString());
        return out;
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getFullName() { return name + " v" + version; }
    public String getDescription() { return description; }
    public String getWebsite() { return website; }
    public String getAPIVersion() { return apiVersion; }
    public List<String> getAuthors() { return authors; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** Permission name to its entries (description, default, children). */
    public Map<String, Map<String, Object>> getPermissionEntries() { return permissions; }
    /** A top-level entry of plugin.yml (e.g. "folia-supported"). */
    public Object getRawValue(String key) { return raw.get(key); }
}
