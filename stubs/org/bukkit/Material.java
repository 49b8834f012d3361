// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit;

public enum Material {
    AIR,
    PAPER,
    BOOK,
    HOPPER,
    BARRIER,
    PLAYER_HEAD,
    GRAY_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE
}
