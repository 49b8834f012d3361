// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    /** Null for an empty slot. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
