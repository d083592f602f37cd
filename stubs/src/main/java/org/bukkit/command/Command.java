// Stand-in for the Bukkit API, not the real library: a command's name and what help shows of it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<String>();
    private String description = "";
    private String usage = "";
    private String permission;

    /**
     * Usage starts empty here, whereas Bukkit's Command starts it as a slash followed by the name.
     */
    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
