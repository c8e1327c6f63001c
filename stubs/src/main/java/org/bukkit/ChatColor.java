// Stand-in for the Bukkit API: chat colours, each a colour code when made a string.
package org.bukkit;

public enum ChatColor {
    DARK_GREEN, DARK_RED;

    @Override
    public String toString() {
        return "\u00a7" + (this == DARK_GREEN ? 2 : 4);
    }
}
