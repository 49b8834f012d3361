// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes show on the item only once setItemMeta hands it back. */
    public ItemMeta getItemMeta() {
        Meta copy = new Meta();
        if (meta != null) {
            copy.setDisplayName(meta.getDisplayName());
            copy.setLore(meta.getLore());
        }
        return copy;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }

    private static class Meta implements SkullMeta {
        private String displayName;
        private List<String> lore;

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        /**
         * Every item's meta is a SkullMeta here and the owner is dropped, whereas Bukkit gives
         * SkullMeta only to heads and stores the owner.
         */
        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            return true;
        }
    }
}
