// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player sees with an inventory open: that inventory on top, the player's own below. */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();

    void setCursor(ItemStack item);
}
