/*
 * Drives the notes GUI through console lines. Setup adds one, two and three for Steve and opens
 * his page; each test then clicks slots and checks the printed inventory or notes.yml. Pages show
 * the newest note first by default, so slot 0 holds note three. Slot 45 is the sort hopper, 48 and
 * 50 are previous and next page, and 53 opens the admin list. A page holds 45 notes, so fifty
 * notes split into 45 and 5.
 */
package com.draledex.easynotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuiListenerTest extends ServerTest {
    @BeforeEach
    void openThreeNotes() {
        start();
        run("join Steve", "Steve /note add one", "Steve /note add two", "Steve /note add three", "Steve /note");
    }

    /** Lines that add count notes "name 1" to "name count" for a player with unlimited notes. */
    private static String[] addNotes(String name, int count) {
        // The unlimited permission lifts the group limit, so every one of the count adds succeeds.
        List<String> lines = new ArrayList<>(List.of("join " + name, "perm " + name + " easynotes.limit.unlimited"));
        for (int i = 1; i <= count; i++) {
            lines.add(name + " /note add " + name + " " + i);
        }
        return lines.toArray(new String[0]);
    }

    @Test
    void leftClickPrintsTheNote() {
        // Newest first, so slot 0 is note #3.
        assertTrue(run("Steve click 0 LEFT").contains("[Steve] §6[Note #3]: §7three"));
    }

    @Test
    void shiftLeftClickDeletesAndReopens() {
        // In newest-first order, slot 1 is note two.
        String out = run("Steve click 1 SHIFT_LEFT");
        assertEquals(List.of("one", "three"), notes("Steve"));
        // The removal message comes before the page reopens.
        assertTrue(out.indexOf("Note removed successfully!") < out.indexOf("opens \"§6Your Notes\""));
    }

    @Test
    void deleteNeedsThePermission() {
        // A permission with a leading minus is revoked.
        assertTrue(run("perm Steve -easynotes.remove", "Steve click 1 SHIFT_LEFT")
                .contains("[Steve] §cYou don't have permission to use this command!"));
        assertEquals(List.of("one", "two", "three"), notes("Steve"));
    }

    @Test
    void shiftRightClickEditsFromChatAndCancelDropsTheEdit() {
        // Slot 1 picks note two; the next chat line replaces it and is not broadcast.
        assertTrue(run("Steve click 1 SHIFT_RIGHT").contains("[Steve] §6Enter your new note text or type 'cancel'"));
        String out = run("Steve chat Fixed text");
        assertFalse(out.contains("<Steve>"));
        assertTrue(out.contains("opens \"§6Your Notes\""));
        assertEquals(List.of("one", "Fixed text", "three"), notes("Steve"));

        // Cancel ends the edit and changes nothing; the chat line after it is broadcast as usual.
        run("Steve click 0 SHIFT_RIGHT", "Steve chat cancel");
        assertEquals(List.of("one", "Fixed text", "three"), notes("Steve"));
        assertTrue(run("Steve chat hello").contains("<Steve> hello"));
    }

    @Test
    void hopperFlipsTheOrder() {
        // The hopper switches to oldest first, so slot 0 becomes note #1.
        String out = run("Steve click 45");
        assertTrue(out.contains("  0 PAPER \"§6Note #1\" §fone"));
        assertTrue(out.contains("  45 HOPPER \"§fSorting\" §6Oldest | §7Newest"));
        // /note opens through the same GuiManager, so the clicked slot maps in the order shown.
        assertTrue(run("Steve /note").contains("  0 PAPER \"§6Note #1\" §fone"));
        // In oldest-first order, slot 0 is one.
        run("Steve click 0 SHIFT_LEFT");
        assertEquals(List.of("two", "three"), notes("Steve"));
        // Alex flips the shared order back while Steve's oldest-first page is still open.
        run("join Alex", "Alex /note", "Alex click 45", "Steve click 0 SHIFT_LEFT");
        // Steve's click still removes two, the oldest of two and three, so the slot maps through
        // the order his page was opened with, not the order Alex set.
        assertEquals(List.of("three"), notes("Steve"));
    }

    @Test
    void pagesSplitFiftyNotes() {
        run(addNotes("Alex", 50));
        assertTrue(run("Alex /note").contains("opens \"§6Your Notes 1/2\""));
        String second = run("Alex click 50");
        assertTrue(second.contains("opens \"§6Your Notes 2/2\""));
        // Page 1 shows notes 50 down to 6, so page 2 starts at note 5.
        assertTrue(second.contains("  0 PAPER \"§6Note #5\" §fAlex 5"));
        assertTrue(second.contains("  48 RED_STAINED_GLASS_PANE \"§cPrevious Page\""));
        assertTrue(run("Alex click 48").contains("opens \"§6Your Notes 1/2\""));
        // On page 2, slot 3 is the fourth note shown there (5, 4, 3, 2), so Alex 2 is removed and
        // 49 remain.
        run("Alex click 50", "Alex click 3 SHIFT_LEFT");
        assertFalse(notes("Alex").contains("Alex 2"));
        assertEquals(49, notes("Alex").size());
    }

    @Test
    void adminListShowsEveryPlayerWithNotesAndPages() {
        // Op gives Steve the admin head in slot 53.
        run("op Steve", "join Alex", "Alex /note add alex note");
        String list = run("Steve /note", "Steve click 53");
        assertTrue(list.contains("opens \"§4Admin View - All Players\""));
        assertTrue(list.contains("  0 PLAYER_HEAD \"§eSteve\" §7Latest note: | §fthree |  | §7Click to view notes | §7Total notes: §f3"));
        assertTrue(list.contains("  1 PLAYER_HEAD \"§eAlex\""));
        // Slot 53 on the admin list leads back to Steve's own notes.
        assertTrue(run("Steve click 53").contains("opens \"§6Your Notes\""));

        // Steve, Alex and P0 to P43 make 46 players with notes, one more than a page holds, so P43
        // leads page 2.
        for (int i = 0; i < 44; i++) {
            run("join P" + i, "P" + i + " /note add hi");
        }
        assertTrue(run("Steve click 53").contains("opens \"§4Admin View - All Players 1/2\""));
        String second = run("Steve click 50");
        assertTrue(second.contains("opens \"§4Admin View - All Players 2/2\""));
        assertTrue(second.contains("  0 PLAYER_HEAD \"§eP43\""));
        assertTrue(run("Steve click 48").contains("opens \"§4Admin View - All Players 1/2\""));
    }

    @Test
    void headOpensThatPlayersNotes() {
        run(addNotes("Alex", 50));
        run("op Steve", "Steve /note", "Steve click 53");
        String notes = run("Steve click 1");
        assertTrue(notes.contains("opens \"§4Viewing Alex's Notes 1/2\""));
        // Another player's notes open oldest first: page 1 starts at note 1 and page 2 at note 46.
        assertTrue(notes.contains("  0 PAPER \"§6Note #1\" §fAlex 1"));
        String second = run("Steve click 50");
        assertTrue(second.contains("opens \"§4Viewing Alex's Notes 2/2\""));
        assertTrue(second.contains("  0 PAPER \"§6Note #46\" §fAlex 46"));
        assertTrue(run("Steve click 48").contains("Alex's Notes 1/2"));
        // With only Steve and Alex on it, the admin list fits one page and its title has no page
        // count.
        assertTrue(run("Steve click 53").contains("opens \"§4Admin View - All Players\""));
    }
}
