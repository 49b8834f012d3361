/*
 * Tests /note through console lines as Steve, who joins before each test: adding notes, the GUI
 * layout, reload, note limits and refusals. Lines that start with a player name run as that player
 * and the others run as the console. perm grants a permission, or revokes it when the permission
 * has a leading minus.
 */
package com.draledex.easynotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NoteCommandTest extends ServerTest {
    @BeforeEach
    void join() {
        start();
        run("join Steve");
    }

    @Test
    void addStoresNotesUnderThePlayer() {
        String out = run("Steve /note add Buy milk", "Steve /note add Call Alex about the farm");
        // Two matches split the output into three pieces, so the count is two.
        assertEquals(2, out.split("Note added successfully!").length - 1);
        assertEquals(List.of("Buy milk", "Call Alex about the farm"), notes("Steve"));
        assertEquals("Steve", notesYml().getString(uuid("Steve") + ".username"));
        // add with no text falls through to the usage text.
        assertTrue(run("Steve /note add").contains("[Steve] §cUsage: /note [add <text>|reload]"));
    }

    @Test
    void noteOpensTheNotesGui() {
        run("Steve /note add Buy milk", "Steve /note add Call Alex");
        String gui = run("Steve /note");
        assertTrue(gui.contains("[Steve] opens \"§6Your Notes\" (54 slots)"));
        // Newest first, so slot 0 is note #2.
        assertTrue(gui.contains("  0 PAPER \"§6Note #2\" §fCall Alex |  | §8§m"));
        assertTrue(gui.contains("§7• §fShift + Right-Click §8» §6Edit"));
        // With 2 notes and a default limit of 9, slots 2 to 8 are empty panes and nothing is drawn
        // from slot 9 on.
        assertTrue(gui.contains("  8 LIGHT_GRAY_STAINED_GLASS_PANE \"§7Empty Slot\""));
        assertFalse(gui.contains("  9 LIGHT_GRAY_STAINED_GLASS_PANE"));
        assertTrue(gui.contains("  45 HOPPER \"§fSorting\" §6Newest | §7Oldest"));
        assertTrue(gui.contains("  49 BOOK \"§6Note Information\" §7Notes: §f2/9 | §7Available slots: §f7"));
        // Without op, slot 53 is a plain pane; op turns it into the admin-list head.
        assertTrue(gui.contains("  53 GRAY_STAINED_GLASS_PANE"));
        assertTrue(run("op Steve", "Steve /note").contains("  53 PLAYER_HEAD \"§4View All Players' Notes\""));
    }

    @Test
    void reloadRereadsTheConfig() throws IOException {
        // config changes the file on disk only; the plugin sees the change after /note reload.
        config("gui.title", "§2Notebook");
        assertTrue(run("/note reload").contains("[console] §aEasyNotes reloaded!"));
        assertTrue(run("Steve /note").contains("[Steve] opens \"§2Notebook\""));
    }

    @Test
    void limitFollowsGroupsPermissionsAndTheGlobalFlag() throws IOException {
        config("groups.default.limit", 2);
        config("groups.vip.limit", 3);
        run("/note reload", "Steve /note add one", "Steve /note add two");
        // With a limit of 2, the third add is refused with a message naming the limit.
        assertTrue(run("Steve /note add three").contains("(2 notes)"));
        // The vip permission selects the vip group's limit of 3.
        run("perm Steve easynotes.limit.vip", "Steve /note add three");
        assertTrue(run("Steve /note add four").contains("(3 notes)"));
        // The unlimited permission lets a fourth note through.
        run("perm Steve easynotes.limit.unlimited", "Steve /note add four");
        assertEquals(4, notes("Steve").size());

        // With this flag, Alex has no group permission yet still stores 3 notes past the default
        // limit of 2.
        config("general.default-unlimited-notes", true);
        run("/note reload", "join Alex", "Alex /note add a", "Alex /note add b", "Alex /note add c");
        assertEquals(3, notes("Alex").size());
    }

    @Test
    void refusesWithoutPermissionOrPlayer() {
        String refused = "§cYou don't have permission to use this command!";
        assertTrue(run("Steve /note reload").contains("[Steve] " + refused));
        assertTrue(run("perm Steve -easynotes.use", "Steve /note").contains("[Steve] " + refused));
        assertTrue(run("/note add Buy milk").contains("[console] §cOnly players can use this command!"));
        // An unknown subcommand gets the usage text.
        assertTrue(run("Steve /note list").contains("§cUsage"));
    }
}
