// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description;
    private String usageMessage;
    private List<String> aliases;
    private String permission;
    private String permissionMessage;
    private String label;

    protected Command(String name) { this(name, "", "/" + name, new ArrayList<>()); }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name; this.label = name; this.description = description == null ? "" : description;
        this.usageMessage = usageMessage == null ? "/" + name : usageMessage; this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Always empty here; Bukkit's default suggests the names of visible online players that match
     * the last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return Collections.emptyList(); }

    public String getName() { return name; }
    public String getLabel() { return label; }
    /**
     * Always sets the label and returns true; Bukkit refuses with false once the command is
     * registered.
     */
    public boolean setLabel(String label) { this.label = label; return true; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public String getPermissionMessage() { return permissionMessage; }
    public Command setPermissionMessage(String permissionMessage) { this.permissionMessage = permissionMessage; return this; }

    /** True when the sender may run this command; tells the sender otherwise. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        // An empty message is still sent here; Bukkit sends nothing for an empty message and
        // substitutes <permission>.
        target.sendMessage(permissionMessage != null ? permissionMessage
                : "\u00A7cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        return false;
    }

    @Override public String toString() { return getClass().getName() + '(' + name + ')'; }
}
