/*
 * Intercepts clicks in the plugin's note inventories and chat messages used to edit notes. Any
 * click in a view whose title matches the personal title, the admin title or the "§4Viewing "
 * prefix is cancelled, then routed by title and item type to one of four handlers, with the page
 * number parsed from the title by GuiManager. Shift-right-clicking a note records an entry in
 * editingNotes, and onPlayerChat consumes that player's next message as the replacement text. GUI
 * reopening is pushed into scheduler tasks rather than done inside the event.
 */
package com.draledex.easynotes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiListener implements Listener {
    private final Easynotes plugin;
    private final GuiManager guiManager;
    /**
     * Chest rows hold nine slots; used to split the content rows from the bottom navigation row.
     */
    private final int SLOTS_PER_ROW = 9;
    
    /**
     * Captures the display position and the sort order at the moment editing starts, so the later
     * chat message maps to the same list entry using that stored order rather than the current
     * one.
     */
    private static class EditingNoteInfo {
        /**
         * Position in the displayed order (page * 45 + slot in page), not the index in the stored
         * list.
         */
        private final int slot;
        private final boolean newestFirst;
        
        public EditingNoteInfo(int slot, boolean newestFirst) {
            this.slot = slot;
            this.newestFirst = newestFirst;
        }
    }
    
    /**
     * An entry here means that player's next chat message is taken as note text rather than sent
     * to chat. Chat events arrive on async threads, so the map is a concurrent one.
     */
    private final Map<UUID, EditingNoteInfo> editingNotes = new ConcurrentHashMap<>();

    public GuiListener(Easynotes plugin) {
        this.plugin = plugin;
        this.guiManager = plugin.getGuiManager();
    }

    /**
     * HIGHEST runs after lower-priority handlers, so this cancellation has the final say over
     * their decisions.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        // Check if this is our GUI
        String adminTitle = plugin.getConfig().getString("gui.admin-title", "§4Admin View - All Players");
        String guiTitle = plugin.getConfig().getString("gui.title", "§6Your Notes");
        // Matches the exact personal title, the personal title followed by a space and more text,
        // the admin prefix or the viewing prefix; any other inventory passes through untouched.
        if (!title.equals(guiTitle) && !title.startsWith(guiTitle + " ") && 
            !title.startsWith(adminTitle) && !title.startsWith("§4Viewing ")) {
            return;
        }

        // Always cancel the event first
        event.setCancelled(true);
        event.setResult(Event.Result.DENY);
        
        // If this is the top inventory, clear cursor
        if (event.getClickedInventory() == event.getView().getTopInventory()) {
            // Clears whatever the click would have left on the cursor, so nothing can be lifted
            // out of the GUI.
            event.getView().setCursor(null);
        }
        
        // Handle shift-clicks from bottom inventory
        if (event.getClick().isShiftClick() && event.getClickedInventory() == event.getView().getBottomInventory()) {
            // Prevent shift-clicking items into the GUI
            return;
        }
        
        // Only process clicks within the top inventory
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            return;
        }
        
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }
        
        int currentPage = guiManager.getCurrentPage(event.getView().getTitle());
        
        // Material.valueOf throws IllegalArgumentException if the configured name is not a
        // Material constant, which aborts the whole click handling.
        Material noteType = Material.valueOf(plugin.getConfig().getString("gui.note-material", "PAPER"));

        // Handle admin GUI clicks
        if (title.startsWith(adminTitle)) {
            handleAdminView(event, player, clickedItem, currentPage);
            return;
        }
        
        // Handle viewing player's notes
        if (title.startsWith("§4Viewing ")) {
            handlePlayerNotesView(event, player, clickedItem, currentPage);
            return;
        }

        // Check if this is the note material
        if (clickedItem.getType() == noteType) {
            handleNoteClick(event, player);
            return;
        }
        
        // Handle personal notes view
        handlePersonalNotesView(event, player, clickedItem, currentPage);
    }

    /**
     * Maps the clicked slot to a list index with a fixed 45 notes per page. Example: page 1, slot
     * 3 gives actualSlot 48; with 60 notes newest-first that is index 60 - 1 - 48 = 11,
     * oldest-first it is 48.
     */
    private void handleNoteClick(InventoryClickEvent event, Player player) {
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta() || !clickedItem.getItemMeta().hasLore()) {
            return;
        }

        List<String> notes = plugin.getNotesManager().getPlayerNotes(player);

        // Calculate the correct note index based on the current page and sort order
        int slot = event.getSlot();
        int page = guiManager.getCurrentPage(event.getView().getTitle());
        int notesPerPage = 45;
        int actualSlot = page * notesPerPage + slot;
        // The order is read from the sort button of the page shown, as another player may have
        // flipped the shared order since it opened.
        boolean newestFirst = "§6Newest".equals(event.getView().getTopInventory().getItem(45).getItemMeta().getLore().get(0));
        int actualIndex = newestFirst ? notes.size() - 1 - actualSlot : actualSlot;
        
        // Rejects slots past the end of the list, which go negative in newest-first order.
        if (actualIndex < 0 || actualIndex >= notes.size()) {
            return;
        }

        // Handle different click types
        if (event.getClick() == ClickType.LEFT) {
            // Print note to chat
            ItemMeta meta = clickedItem.getItemMeta();
            if (meta != null && meta.hasLore()) {
                // The text shown comes from the item's first lore line, not from the notes list.
                String note = ChatColor.stripColor(meta.getLore().get(0));
                String displayName = ChatColor.stripColor(meta.getDisplayName());
                // Extract just the note number from the display name (e.g., "Note #1" -> "1")
                String noteNumber = displayName.substring(displayName.indexOf("#") + 1);
                player.sendMessage("§6[Note #" + noteNumber + "]: §7" + note);
            }
        } else if (event.getClick() == ClickType.SHIFT_LEFT) {
            // Removing needs easynotes.remove, while editing below needs easynotes.use.
            if (!player.hasPermission("easynotes.remove")) {
                player.sendMessage(plugin.getConfig().getString("messages.no-permission", "§cYou don't have permission to use this command!"));
                return;
            }
            // Remove note
            notes.remove(actualIndex);
            plugin.getNotesManager().savePlayerNotes(player, notes);
            
            // The reopen runs as a scheduler task instead of inside the click event that is still
            // being processed.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // Example: after removal 45 notes remain, so totalPages is 1; a player on page 1
                // is sent to page 0. With no notes left totalPages is 0 and page 0 stays 0.
                int totalPages = (int) Math.ceil(notes.size() / (double) notesPerPage);
                if (page >= totalPages && page > 0) {
                    guiManager.openNotesGui(player, page - 1);
                } else {
                    guiManager.openNotesGui(player, page);
                }
            });
            
            player.sendMessage(plugin.getConfig().getString("messages.note-removed", "§6Note removed successfully!"));
        } else if (event.getClick() == ClickType.SHIFT_RIGHT) {
            if (!player.hasPermission("easynotes.use")) {
                player.sendMessage(plugin.getConfig().getString("messages.no-permission", "§cYou don't have permission to use this command!"));
                return;
            }
            // Edit note - completely abandon this inventory
            event.getView().setCursor(null);
            
            // Force update the player's inventory to prevent ghost items
            player.updateInventory();
            
            // Close the inventory
            player.closeInventory();
            
            // Store both the display slot and current sort order
            editingNotes.put(player.getUniqueId(), new EditingNoteInfo(actualSlot, newestFirst));
            player.sendMessage(plugin.getConfig().getString("messages.edit-note", "§6Enter your new note text or type 'cancel' to abort editing"));
        }
    }

    private void updateInventoryItem(Inventory inventory, int slot, ItemStack item) {
        // Places the item in a task on the main thread rather than during the current event.
        plugin.getServer().getScheduler().runTask(plugin, () -> inventory.setItem(slot, item));
    }

    private ItemStack createEmptySlot() {
        // Builds a light grey pane named "Empty Slot".
        ItemStack emptySlot = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = emptySlot.getItemMeta();
        meta.setDisplayName("§7Empty Slot");
        emptySlot.setItemMeta(meta);
        return emptySlot;
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        if (editingNotes.containsKey(playerUUID)) {
            event.setCancelled(true);
            String message = event.getMessage();
            
            if (message.equalsIgnoreCase("cancel")) {
                editingNotes.remove(playerUUID);
                plugin.getServer().getScheduler().runTask(plugin, () -> guiManager.openNotesGui(player, 0));
                return;
            }
            
            // Removing the entry ends edit mode, so the player's following messages reach chat
            // normally.
            EditingNoteInfo info = editingNotes.remove(playerUUID);
            int slot = info.slot;
            boolean newestFirst = info.newestFirst;
            
            // Reading and saving notes and reopening the GUI all happen inside a main-thread task,
            // as Bukkit API calls are expected there.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                List<String> notes = plugin.getNotesManager().getPlayerNotes(player);
                // If the list has shrunk below the stored position, nothing is changed and the GUI
                // is not reopened.
                if (slot < notes.size()) {
                    // Calculate the correct index based on sort order
                    int actualIndex = newestFirst ? notes.size() - 1 - slot : slot;
                    notes.set(actualIndex, message);
                    plugin.getNotesManager().savePlayerNotes(player, notes);
                    guiManager.openNotesGui(player, 0); // Reopen the GUI after editing
                }
            });
        }
    }

    private void handleAdminView(InventoryClickEvent event, Player player, ItemStack clickedItem, int currentPage) {
        // Slots 0-44 hold player heads; the bottom row holds navigation.
        if (event.getSlot() < 45) {
            // Handle player skull clicks
            if (clickedItem.getType().toString().endsWith("_HEAD") || clickedItem.getType().toString().endsWith("_SKULL")) {
                // Drops the first two characters, so the display name must start with exactly one
                // two-character colour code.
                String playerName = clickedItem.getItemMeta().getDisplayName().substring(2); // Remove color codes
                guiManager.openPlayerNotesGui(player, playerName);
            }
            return;
        }

        // Handle navigation row clicks
        switch (clickedItem.getType()) {
            // Red goes back only when past page 0; green always requests currentPage + 1; barrier
            // returns to the viewer's own notes.
            case RED_STAINED_GLASS_PANE:
                if (currentPage > 0) {
                    guiManager.openAdminGui(player, currentPage - 1);
                }
                break;
            case GREEN_STAINED_GLASS_PANE:
                guiManager.openAdminGui(player, currentPage + 1);
                break;
            case BARRIER:
                guiManager.openNotesGui(player);
                break;
        }
    }

    private void handlePlayerNotesView(InventoryClickEvent event, Player player, ItemStack clickedItem, int currentPage) {
        if (event.getSlot() < 45) return;

        // Example: a title "§4Viewing Builder's Notes" splits into tokens whose second is
        // "Builder's", leaving "Builder".
        String playerName = event.getView().getTitle().split(" ")[1].replace("'s", "");
        
        switch (clickedItem.getType()) {
            case RED_STAINED_GLASS_PANE:
                guiManager.openPlayerNotesGui(player, playerName, currentPage - 1);
                break;
            case GREEN_STAINED_GLASS_PANE:
                guiManager.openPlayerNotesGui(player, playerName, currentPage + 1);
                break;
            case BARRIER:
                guiManager.openAdminGui(player);
                break;
        }
    }

    private void handlePersonalNotesView(InventoryClickEvent event, Player player, ItemStack clickedItem, int currentPage) {
        // Example: a 54-slot inventory has 6 rows, so 5 content rows, and the navigation row
        // starts at slot 45.
        int inventorySize = event.getInventory().getSize();
        int contentRows = (inventorySize / SLOTS_PER_ROW) - 1;
        
        // If in the navigation row
        if (event.getSlot() >= contentRows * SLOTS_PER_ROW) {
            int navigationRowStart = contentRows * SLOTS_PER_ROW;
            // Check if it's the sort button (first slot of navigation row)
            if (event.getSlot() == navigationRowStart) {
                // Flips the order held by GuiManager and redraws the same page in the new order.
                guiManager.toggleSorting();
                guiManager.openNotesGui(player, currentPage);
                return;
            }

            // Handle other navigation buttons
            switch (clickedItem.getType()) {
                case RED_STAINED_GLASS_PANE:
                    guiManager.openNotesGui(player, currentPage - 1);
                    break;
                case GREEN_STAINED_GLASS_PANE:
                    guiManager.openNotesGui(player, currentPage + 1);
                    break;
                case PLAYER_HEAD:
                    // Without easynotes.admin the head click is ignored.
                    if (player.hasPermission("easynotes.admin")) {
                        guiManager.openAdminGui(player);
                    }
                    break;
            }
            return;
        }
        
        // Only handle note content clicks if clicking in the content area
        if (event.getSlot() < contentRows * SLOTS_PER_ROW) {
            handleNoteAction(event, player, currentPage, contentRows);
        }
    }

    /**
     * Only PAPER items count. Index is page * contentRows * 9 + slot; example: page 2, 5 content
     * rows, slot 4 gives 94, and with 100 notes newest-first that is 100 - 1 - 94 = 5.
     */
    private void handleNoteAction(InventoryClickEvent event, Player player, int currentPage, int contentRows) {
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() != Material.PAPER) {
            return;
        }
        
        List<String> notes = plugin.getNotesManager().getPlayerNotes(player);
        int displayIndex = (currentPage * contentRows * SLOTS_PER_ROW) + event.getSlot();
        
        // Checked before the sort adjustment, so positions past the end never reach the reversal.
        if (displayIndex >= notes.size()) {
            return;
        }
        
        // Adjust index for sorting
        int noteIndex = guiManager.isNewestFirst() ? 
            notes.size() - 1 - displayIndex : displayIndex;
        
        if (noteIndex < 0 || noteIndex >= notes.size()) {
            return;
        }
        
        if (event.isLeftClick()) {
            // Print to chat
            plugin.getNotesManager().printNoteToChat(player, noteIndex);
        } else if (event.isRightClick() && player.hasPermission("easynotes.remove")) {
            // Remove note
            plugin.getNotesManager().removeNote(player, noteIndex);
            openNotesGuiNextTick(player, currentPage);
        }
    }

    private ItemStack clickedItem(InventoryClickEvent event) {
        // Returns an AIR stack in place of null so callers can read the type directly.
        return event.getCurrentItem() != null ? event.getCurrentItem() : new ItemStack(Material.AIR);
    }

    private void openNotesGuiNextTick(Player player, int page) {
        // runTask with no delay runs the reopen on the main thread at the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> guiManager.openNotesGui(player, page));
    }
}
