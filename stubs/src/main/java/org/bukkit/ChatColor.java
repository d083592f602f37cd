// Stand-in for the Bukkit API, not the real library: only the colours that DataSaver uses.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), AQUA('b'), YELLOW('e'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
