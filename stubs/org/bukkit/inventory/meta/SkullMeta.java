// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
}
