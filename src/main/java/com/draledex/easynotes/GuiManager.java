/*
 * Builds three 54-slot chest menus and opens them for a player: the player's own notes, an admin
 * list of every player who has notes, and an admin view of one player's notes. Each open method
 * reads notes through the plugin's notes manager and clamps or wraps the requested page. It writes
 * the page number into the inventory title and lays out 45 content slots above a control row in
 * slots 45 to 53. getCurrentPage gets the page back by parsing that title, so the title formats
 * here and in that method must stay in step. One sort flag on this instance sets the order and
 * numbering in the own-notes view and picks which note the admin list previews.
 */
package com.draledex.easynotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GuiManager {
    private final Easynotes plugin;
    private final int NAVIGATION_ROW = 1;
    private final int MAX_ROWS_PER_PAGE = 5; // 5 rows for content + 1 for navigation
    private final int SLOTS_PER_ROW = 9;
    /**
     * Content slots per page are 5 rows of 9, which is slots 0 to 44. Slots 45 to 53 form the
     * control row.
     */
    private final int DEFAULT_NOTES_PER_PAGE = 45; // 5 rows, leaving 1 for navigation
    /**
     * Player heads per admin page. They use the same 45-slot content area as the own-notes view.
     */
    private final int ADMIN_SLOTS_PER_PAGE = 45; // Players per page in admin view
    private final int PLAYER_VIEW_SLOTS_PER_PAGE = 45; // Notes per page in player's notes view
    /**
     * There is one flag per manager instance, so every GUI this manager builds uses the current
     * order. It starts as newest-first.
     */
    private boolean isNewestFirst = true;

    public GuiManager(Easynotes plugin) {
        this.plugin = plugin;
    }

    public void toggleSorting() {
        // This only flips the flag. An inventory that is already open keeps its order until one of
        // the open methods builds it again.
        isNewestFirst = !isNewestFirst;
    }

    public boolean isNewestFirst() {
        return isNewestFirst;
    }

    public void openNotesGui(Player player) {
        openNotesGui(player, 0);
    }

    /**
     * Builds and opens the viewer's own notes for a zero-based page. A page out of range is
     * clamped to the nearest valid page, where the admin views wrap instead.
     */
    public void openNotesGui(Player player, int page) {
        // The notes are copied into a new list, so the reverse below changes only this local copy.
        List<String> notes = new ArrayList<>(plugin.getNotesManager().getNotes(player.getUniqueId()));
        if (isNewestFirst) {
            Collections.reverse(notes); // Reverse the list for newest first
        }
        // A value of -1 means unlimited. Any other value is the most notes the player may hold.
        int noteLimit = plugin.getNotesManager().getNoteLimit(player);
        
        // For unlimited notes, show at least one full page of slots
        int effectiveLimit = noteLimit == -1 ? Math.max(notes.size(), DEFAULT_NOTES_PER_PAGE) : noteLimit;
        
        // The page count covers the larger of the note count and the limit, so a limited player
        // gets pages for every allowed slot. Limit 9 with 3 notes gives ceil(9/45) = 1. Limit 100
        // with 10 notes gives ceil(100/45) = 3. Unlimited with 50 notes gives ceil(50/45) = 2. The
        // limit term is capped at 4500, which is 100 pages, but notes beyond that still add pages.
        int totalPages = (int) Math.ceil((double) Math.max(notes.size(), Math.min(effectiveLimit, DEFAULT_NOTES_PER_PAGE * 100)) / DEFAULT_NOTES_PER_PAGE);
        
        // Ensure we don't exceed total pages
        if (page >= totalPages) {
            // Math.max covers a limit of 0 with no notes. That gives totalPages 0, and the page
            // then stays 0 instead of becoming -1.
            page = Math.max(0, totalPages - 1);
        } else if (page < 0) {
            page = 0;
        }

        // Create inventory with paginated title
        String guiTitle = plugin.getConfig().getString("gui.title", "§6Your Notes");
        if (totalPages > 1) {
            // The suffix, such as " 2/3", is one-based. getCurrentPage parses it back into a page
            // index.
            guiTitle += " " + (page + 1) + "/" + totalPages;
        }
        // The holder is null and there are 54 slots, which is six rows of nine.
        Inventory gui = Bukkit.createInventory(null, 54, guiTitle);
        
        // Calculate start and end indices for current page
        int startIndex = page * DEFAULT_NOTES_PER_PAGE;
        // On page index 1 with 50 notes, startIndex is 45 and endIndex is min(90, 50) = 50, so
        // only slots 0 to 4 hold notes.
        int endIndex = Math.min(startIndex + DEFAULT_NOTES_PER_PAGE, notes.size());

        // Fill the GUI with notes
        for (int i = 0; i < DEFAULT_NOTES_PER_PAGE; i++) {
            int noteIndex = startIndex + i;
            // Each slot gets one of three things: a note, an empty-capacity pane while the index
            // is still under the effective limit, or nothing.
            if (noteIndex < endIndex) {
                // noteIndex is the position in the possibly reversed list. createNoteItem turns it
                // back into a stored-order number.
                gui.setItem(i, createNoteItem(notes.get(noteIndex), noteIndex, notes.size()));
            } else if (noteIndex < effectiveLimit) {
                // Add empty slot item
                ItemStack emptySlot = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = emptySlot.getItemMeta();
                // getItemMeta can return null. In that case naming is skipped and the item is
                // placed without a name.
                if (meta != null) {
                    meta.setDisplayName("§7Empty Slot");
                    emptySlot.setItemMeta(meta);
                }
                gui.setItem(i, emptySlot);
            }
        }

        // Navigation buttons row
        
        // Fill the entire bottom row with gray stained glass panes first
        for (int i = DEFAULT_NOTES_PER_PAGE; i < 54; i++) {
            // The whole control row is filled first. Buttons set afterwards overwrite their own
            // slots, and panes stay wherever no button applies.
            ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = filler.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(" ");
                filler.setItemMeta(meta);
            }
            gui.setItem(i, filler);
        }
        
        // Add sorting button in the first slot
        ItemStack sortButton = new ItemStack(Material.HOPPER);
        ItemMeta sortMeta = sortButton.getItemMeta();
        if (sortMeta != null) {
            sortMeta.setDisplayName("§fSorting");
            List<String> sortLore = new ArrayList<>();
            // The lore shows the active order in gold and the other order in gray.
            if (isNewestFirst) {
                sortLore.add("§6Newest");
                sortLore.add("§7Oldest");
            } else {
                sortLore.add("§6Oldest");
                sortLore.add("§7Newest");
            }
            sortLore.add("");
            sortLore.add("§7Click to change sorting order");
            sortMeta.setLore(sortLore);
            sortButton.setItemMeta(sortMeta);
        }
        // Slot 45 is the first slot of the control row.
        gui.setItem(45, sortButton);

        // Previous/next page buttons when there is more than one page
        if (totalPages > 1) {
            if (page > 0) {
                ItemStack prevButton = new ItemStack(Material.RED_STAINED_GLASS_PANE);
                ItemMeta prevMeta = prevButton.getItemMeta();
                if (prevMeta != null) {
                    prevMeta.setDisplayName("§cPrevious Page");
                    List<String> prevLore = new ArrayList<>();
                    // page is zero-based, so it equals the previous page's one-based number. On
                    // page index 2, shown as 3, this reads "page 2".
                    prevLore.add("§7Click to go to page " + page);
                    prevMeta.setLore(prevLore);
                    prevButton.setItemMeta(prevMeta);
                }
                gui.setItem(48, prevButton);
            }
            if (page < totalPages - 1) {
                ItemStack nextButton = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
                ItemMeta nextMeta = nextButton.getItemMeta();
                if (nextMeta != null) {
                    nextMeta.setDisplayName("§aNext Page");
                    List<String> nextLore = new ArrayList<>();
                    // page + 2 turns the zero-based current index into the next page's one-based
                    // number.
                    nextLore.add("§7Click to go to page " + (page + 2));
                    nextMeta.setLore(nextLore);
                    nextButton.setItemMeta(nextMeta);
                }
                gui.setItem(50, nextButton);
            }
        }

        // Add info item in the middle of bottom row
        ItemStack infoItem = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = infoItem.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName("§6Note Information");
            List<String> infoLore = new ArrayList<>();
            // With limit 9 and 3 notes, this shows "Notes: 3/9" and then "Available slots: 6".
            infoLore.add("§7Notes: §f" + notes.size() + (noteLimit == -1 ? " §7(Unlimited)" : "/" + noteLimit));
            if (noteLimit != -1) {
                infoLore.add("§7Available slots: §f" + (noteLimit - notes.size()));
            }
            if (totalPages > 1) {
                infoLore.add("§7Page: §f" + (page + 1) + "/" + totalPages);
            }
            infoMeta.setLore(infoLore);
            infoItem.setItemMeta(infoMeta);
        }
        gui.setItem(49, infoItem);

        // Add admin view button if player has permission
        if (player.hasPermission("easynotes.admin")) {
            // Slot 53 gets the admin entry only for holders of easynotes.admin. Other players keep
            // the filler pane there.
            ItemStack adminButton = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta adminMeta = adminButton.getItemMeta();
            if (adminMeta != null) {
                adminMeta.setDisplayName("§4View All Players' Notes");
                List<String> adminLore = new ArrayList<>();
                adminLore.add("§7Click to view all players' notes");
                adminMeta.setLore(adminLore);
                adminButton.setItemMeta(adminMeta);
            }
            gui.setItem(53, adminButton);
        }

        player.openInventory(gui);
    }

    /**
     * Gets a zero-based page index back from an inventory title built by the open methods. Any
     * title without a page suffix that parses maps to page 0.
     */
    public int getCurrentPage(String title) {
        if (title == null) {
            return 0;
        }
        
        String guiTitle = plugin.getConfig().getString("gui.title", "§6Your Notes");
        String adminTitle = plugin.getConfig().getString("gui.admin-title", "§4Admin View - All Players");
        
        // A single-page own-notes view uses the configured title with no suffix.
        if (title.equals(guiTitle)) {
            return 0;
        }
        
        try {
            // A title with no space cannot carry a " N/M" suffix.
            if (!title.contains(" ")) {
                return 0;
            }
            
            String[] parts;
            // The admin title is tested before the own-notes title. For "§6Your Notes 2/3", the
            // text after the prefix trims to "2/3", splits to "2", and the method returns 1.
            if (title.startsWith(adminTitle)) {
                parts = title.substring(adminTitle.length()).trim().split("/");
            } else if (title.startsWith(guiTitle)) {
                parts = title.substring(guiTitle.length()).trim().split("/");
            } else if (title.startsWith("§4Viewing ")) {
                // Player notes view
                String pageSection = title.substring(title.lastIndexOf(" ") + 1);
                // The player-view title contains a player name of any length, so the suffix is
                // taken after the last space instead. "§4Viewing <name>'s Notes 2/3" yields "2/3".
                parts = pageSection.split("/");
            } else {
                return 0;
            }
            
            if (parts.length > 0) {
                // With no suffix the last word is something like "Notes". parseInt then throws,
                // and the catch below falls back to 0.
                return Integer.parseInt(parts[0].trim()) - 1;
            }
        } catch (NumberFormatException e) {
            // Title has no page number; fall through to the first page
        }
        return 0;
    }

    /**
     * Splits text into at most note-display.max-lines lore lines of about
     * note-display.characters-per-line characters each, with color in front of every line. Empty
     * text gives an empty list.
     */
    private List<String> wrapText(String text, String color) {
        int charsPerLine = plugin.getConfig().getInt("note-display.characters-per-line", 40);
        int maxLines = plugin.getConfig().getInt("note-display.max-lines", 3);
        List<String> wrappedLines = new ArrayList<>();

        String remainingText = text;
        // Example with 40 characters per line and 3 lines: 130 characters with no spaces give two
        // 40-character lines. The third line is cut to 40 with 10 characters left over, which adds
        // the ellipsis.
        for (int i = 0; i < maxLines && !remainingText.isEmpty(); i++) {
            // The rest fits on one line, so it is added whole and wrapping stops.
            if (remainingText.length() <= charsPerLine) {
                wrappedLines.add(color + remainingText);
                break;
            }

            // Find the last space within the character limit
            int cutoff = remainingText.lastIndexOf(' ', charsPerLine);
            // lastIndexOf searches backward from index charsPerLine, so a space exactly at the
            // limit still counts. With no space, the line is cut in the middle of a word.
            if (cutoff == -1) {
                // If no space found, force split at character limit
                cutoff = charsPerLine;
            }

            wrappedLines.add(color + remainingText.substring(0, cutoff));
            // trim drops the space the cut left at the start of the remaining text.
            remainingText = remainingText.substring(cutoff).trim();

            // If this is the last allowed line and there's still text remaining,
            // add ellipsis to indicate truncation
            if (i == maxLines - 1 && !remainingText.isEmpty()) {
                // The length check includes the color prefix. With 40 characters per line and the
                // prefix "§f", a 42-character line is cut to 37, and "..." brings it back to 40.
                String lastLine = wrappedLines.get(wrappedLines.size() - 1);
                if (lastLine.length() > charsPerLine - 3) {
                    lastLine = lastLine.substring(0, charsPerLine - 3);
                }
                wrappedLines.set(wrappedLines.size() - 1, lastLine + "...");
            }
        }

        return wrappedLines;
    }

    /**
     * Builds the item for one note. index is its position in the displayed list and totalNotes is
     * that list's size. With 5 notes newest-first, index 0 is titled 5 - 0 = Note #5.
     * Oldest-first, it is titled 0 + 1 = Note #1. Either way the numbers follow stored order.
     */
    private ItemStack createNoteItem(String note, int index, int totalNotes) {
        // The configured material name must exactly match a Material constant such as PAPER,
        // because valueOf throws IllegalArgumentException otherwise.
        ItemStack item = new ItemStack(Material.valueOf(plugin.getConfig().getString("gui.note-material", "PAPER")));
        ItemMeta meta = item.getItemMeta();
        
        String noteNameColor = plugin.getConfig().getString("gui.note-name-color", "§6");
        String loreColor = plugin.getConfig().getString("gui.lore-color", "§f");
        
        // Create title with proper index based on sorting order
        meta.setDisplayName(noteNameColor + "Note #" + (isNewestFirst ? totalNotes - index : index + 1));
        
        // Get wrapped text with specified color
        List<String> lore = new ArrayList<>(wrapText(note, loreColor));
        
        // Add action list framed by separator lines
        lore.add("");
        // These lines are lore text only. Nothing in this class reacts to the clicks they list.
        lore.add("§8§m                              ");  // Dark gray strikethrough separator
        lore.add("§eActions:");
        lore.add("§7• §fLeft-Click §8» §7Print in chat");
        lore.add("§7• §fShift + Left-Click §8» §cDelete");
        lore.add("§7• §fShift + Right-Click §8» §6Edit");
        lore.add("§8§m                              ");  // Dark gray strikethrough separator
        
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public void openAdminGui(Player admin) {
        openAdminGui(admin, 0);
    }

    /**
     * Shows one head per player with notes, 45 per page, in the order the server lists its offline
     * players.
     */
    public void openAdminGui(Player admin, int page) {
        String adminTitle = plugin.getConfig().getString("gui.admin-title", "§4Admin View - All Players");
        List<OfflinePlayer> playersWithNotes = new ArrayList<>();
        
        // Collect all players with notes
        for (OfflinePlayer offlinePlayer : plugin.getServer().getOfflinePlayers()) {
            // Every player the server has on record is checked, so the cost grows with that
            // number.
            if (plugin.getNotesManager().hasNotes(offlinePlayer.getUniqueId())) {
                playersWithNotes.add(offlinePlayer);
            }
        }

        int totalPlayers = playersWithNotes.size();
        // There is at least one page even with no players: 0 players give max(1, 0) = 1, and 46
        // give ceil(46/45) = 2.
        int totalPages = Math.max(1, (int) Math.ceil(totalPlayers / (double) ADMIN_SLOTS_PER_PAGE));
        
        // Ensure we don't exceed total pages
        if (page >= totalPages) {
            page = 0; // Go to first page instead of last
        } else if (page < 0) {
            page = totalPages - 1; // Go to last page instead of first
        }

        if (totalPages > 1) {
            adminTitle += " " + (page + 1) + "/" + totalPages;
        }

        Inventory gui = Bukkit.createInventory(null, 54, adminTitle);

        // Fill with filler items
        for (int i = 0; i < gui.getSize(); i++) {
            // Every slot, including the content area, gets a filler pane first. Heads and buttons
            // then overwrite their slots, and unused slots stay gray.
            ItemStack placeholder = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = placeholder.getItemMeta();
            meta.setDisplayName(" ");
            placeholder.setItemMeta(meta);
            gui.setItem(i, placeholder);
        }

        // Calculate start and end indices for current page
        int startIndex = page * ADMIN_SLOTS_PER_PAGE;
        int endIndex = Math.min(startIndex + ADMIN_SLOTS_PER_PAGE, totalPlayers);

        // Add player heads for current page
        for (int i = startIndex; i < endIndex; i++) {
            OfflinePlayer offlinePlayer = playersWithNotes.get(i);
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            // A PLAYER_HEAD item's meta is a SkullMeta, so setOwningPlayer can make the head show
            // that player's skin.
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setDisplayName("§e" + offlinePlayer.getName());
            meta.setOwningPlayer(offlinePlayer);
            
            List<String> notes = plugin.getNotesManager().getNotes(offlinePlayer.getUniqueId());
            List<String> lore = new ArrayList<>();
            if (!notes.isEmpty()) {
                lore.add("§7Latest note:");
                // The sort flag picks which end of the stored list is previewed: the last element
                // when newest-first, the first element otherwise.
                String latestNote = isNewestFirst ? notes.get(notes.size() - 1) : notes.get(0);
                lore.addAll(wrapText(latestNote, "§f"));
                lore.add("");
            }
            lore.add("§7Click to view notes");
            lore.add("§7Total notes: §f" + notes.size());
            meta.setLore(lore);
            head.setItemMeta(meta);
            // i - startIndex maps this page's players to slots 0 to 44.
            gui.setItem(i - startIndex, head);
        }

        // Navigation buttons when there is more than one page
        if (totalPages > 1) {
            if (page > 0) {
                ItemStack prevButton = new ItemStack(Material.RED_STAINED_GLASS_PANE);
                ItemMeta prevMeta = prevButton.getItemMeta();
                prevMeta.setDisplayName("§cPrevious Page");
                List<String> prevLore = new ArrayList<>();
                prevLore.add("§7Click to go to previous page");
                prevMeta.setLore(prevLore);
                prevButton.setItemMeta(prevMeta);
                gui.setItem(48, prevButton);
            }
            if (page < totalPages - 1) {
                ItemStack nextButton = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
                ItemMeta nextMeta = nextButton.getItemMeta();
                nextMeta.setDisplayName("§aNext Page");
                List<String> nextLore = new ArrayList<>();
                nextLore.add("§7Click to go to next page");
                nextMeta.setLore(nextLore);
                nextButton.setItemMeta(nextMeta);
                gui.setItem(50, nextButton);
            }
        }

        // Back button
        ItemStack backButton = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName("§cBack to Your Notes");
        backButton.setItemMeta(backMeta);
        // Slot 53 is where the own-notes view puts its admin entry, so the back button sits in the
        // same place.
        gui.setItem(53, backButton);

        admin.openInventory(gui);
    }

    public void openPlayerNotesGui(Player admin, String targetPlayerName) {
        openPlayerNotesGui(admin, targetPlayerName, 0);
    }

    /**
     * Shows one player's notes, looked up by name, in stored order. This view has no sort button
     * and no action lines, and it wraps out-of-range pages like the admin list.
     */
    public void openPlayerNotesGui(Player admin, String targetPlayerName, int page) {
        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(targetPlayerName);
        List<String> notes = plugin.getNotesManager().getNotes(targetPlayer.getUniqueId());
        
        int totalNotes = notes.size();
        int totalPages = Math.max(1, (int) Math.ceil(totalNotes / (double) PLAYER_VIEW_SLOTS_PER_PAGE));
        
        // Ensure we don't exceed total pages
        if (page >= totalPages) {
            page = 0; // Go to first page instead of last
        } else if (page < 0) {
            page = totalPages - 1; // Go to last page instead of first
        }

        // getCurrentPage's "§4Viewing " branch parses this title format, which puts the page after
        // the last space.
        String title = "§4Viewing " + targetPlayerName + "'s Notes";
        if (totalPages > 1) {
            title += " " + (page + 1) + "/" + totalPages;
        }

        Inventory gui = Bukkit.createInventory(null, 54, title);

        // Fill with filler items
        for (int i = 0; i < gui.getSize(); i++) {
            ItemStack placeholder = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = placeholder.getItemMeta();
            meta.setDisplayName(" ");
            placeholder.setItemMeta(meta);
            gui.setItem(i, placeholder);
        }

        // Add notes for current page
        int startIndex = page * PLAYER_VIEW_SLOTS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYER_VIEW_SLOTS_PER_PAGE, totalNotes);

        for (int i = startIndex; i < endIndex; i++) {
            // Uses the same configurable material as the own-notes view.
            ItemStack noteItem = new ItemStack(Material.valueOf(plugin.getConfig().getString("gui.note-material", "PAPER")));
            ItemMeta meta = noteItem.getItemMeta();
            String note = notes.get(i);
            // Notes are numbered by stored position, i + 1, whatever the sort flag says.
            meta.setDisplayName("§6Note #" + (i + 1));
            List<String> lore = new ArrayList<>(wrapText(note, "§f"));
            meta.setLore(lore);
            noteItem.setItemMeta(meta);
            gui.setItem(i - startIndex, noteItem);
        }

        // Navigation buttons when there is more than one page
        if (totalPages > 1) {
            if (page > 0) {
                ItemStack prevButton = new ItemStack(Material.RED_STAINED_GLASS_PANE);
                ItemMeta prevMeta = prevButton.getItemMeta();
                prevMeta.setDisplayName("§cPrevious Page");
                List<String> prevLore = new ArrayList<>();
                prevLore.add("§7Click to go to previous page");
                prevMeta.setLore(prevLore);
                prevButton.setItemMeta(prevMeta);
                gui.setItem(48, prevButton);
            }
            if (page < totalPages - 1) {
                ItemStack nextButton = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
                ItemMeta nextMeta = nextButton.getItemMeta();
                nextMeta.setDisplayName("§aNext Page");
                List<String> nextLore = new ArrayList<>();
                nextLore.add("§7Click to go to next page");
                nextMeta.setLore(nextLore);
                nextButton.setItemMeta(nextMeta);
                gui.setItem(50, nextButton);
            }
        }

        // Back button
        ItemStack backButton = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName("§cBack to Player List");
        backButton.setItemMeta(backMeta);
        gui.setItem(53, backButton);

        admin.openInventory(gui);
    }
}
