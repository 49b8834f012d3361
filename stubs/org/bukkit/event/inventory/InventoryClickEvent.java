// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on raw slot rawSlot of a view: the top inventory's slots first, then the bottom's. */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public Inventory getClickedInventory() {
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    public int getSlot() {
        return rawSlot < view.getTopInventory().getSize() ? rawSlot : rawSlot - view.getTopInventory().getSize();
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public void setResult(Result newResult) {
        this.result = newResult;
    }
}
