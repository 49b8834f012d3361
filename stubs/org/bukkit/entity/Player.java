// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();
}
