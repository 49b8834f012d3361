/*
 * Runs the plugin against a live MySQL-compatible database and reads player_notes directly over
 * JDBC to check what the storage wrote. Each test first points config.yml at the easynotes
 * database and drops the table, so the plugin creates it afresh. The tests cover notes kept in the
 * table, the fallback to YAML when the port can't be reached, and reload moving notes between YAML
 * and the table in each direction.
 */
package com.draledex.easynotes.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draledex.easynotes.ServerTest;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB that .ci/run starts: database, user and password easynotes on localhost:3306.
 */
class MySQLStorageProviderTest extends ServerTest {
    /**
     * The same database that the config is pointed at below.
     */
    private static final String URL = "jdbc:mysql://localhost:3306/easynotes";

    @BeforeEach
    void pointAtTheDatabase() throws IOException, SQLException {
        config("storage.mysql.host", "localhost");
        config("storage.mysql.port", 3306);
        config("storage.mysql.database", "easynotes");
        config("storage.mysql.username", "easynotes");
        config("storage.mysql.password", "easynotes");
        try (Connection conn = DriverManager.getConnection(URL, "easynotes", "easynotes");
             Statement stmt = conn.createStatement()) {
            // Dropping the table lets initialize create it afresh and restarts the ids, so every
            // test starts from an empty table.
            stmt.executeUpdate("DROP TABLE IF EXISTS player_notes");
        }
    }

    /** Every row as "username: note", in stored order. */
    private static List<String> rows() throws SQLException {
        // Rows are sorted by id, which is note order.
        List<String> rows = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection(URL, "easynotes", "easynotes");
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT username, note FROM player_notes ORDER BY id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + ": " + rs.getString(2));
            }
        }
        return rows;
    }

    @Test
    void notesLiveInTheTable() throws Exception {
        config("storage.type", "mysql");
        start();
        run("join Steve", "Steve /note add one", "Steve /note add two", "Steve /note add three");
        assertEquals(List.of("Steve: one", "Steve: two", "Steve: three"), rows());
        // The GUI shows the newest row first.
        assertTrue(run("Steve /note").contains("  0 PAPER \"§6Note #3\" §fthree"));
        // Slot 1 is two, which is removed; slot 0 is then three, which is edited to Fixed, leaving
        // one and then Fixed in id order.
        run("Steve click 1 SHIFT_LEFT", "Steve click 0 SHIFT_RIGHT", "Steve chat Fixed");
        assertEquals(List.of("Steve: one", "Steve: Fixed"), rows());
        // The same UUID joining under a new name renames every one of Steve's rows.
        run("join Bob " + uuid("Steve"));
        assertEquals(List.of("Bob: one", "Bob: Fixed"), rows());
    }

    @Test
    void unreachableDatabaseFallsBackToYaml() throws Exception {
        config("storage.type", "mysql");
        // Nothing listens on port 1, so initialize fails and the plugin falls back to notes.yml.
        config("storage.mysql.port", 1);
        String log = start();
        assertTrue(log.contains("[SEVERE] [EasyNotes] Failed to initialize storage"));
        assertTrue(log.contains("Falling back to YAML storage..."));
        run("join Steve", "Steve /note add one");
        assertEquals(List.of("one"), notes("Steve"));
    }

    @Test
    void reloadMovesYamlNotesIntoTheTable() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve /note add one", "Alex /note add two");
        config("storage.type", "mysql");
        run("/note reload");
        // The YAML notes are imported into the table in the order the players were written: Steve,
        // then Alex.
        assertEquals(List.of("Steve: one", "Alex: two"), rows());
    }

    @Test
    void reloadMovesTableNotesIntoYaml() throws Exception {
        config("storage.type", "mysql");
        start();
        run("join Steve", "join Alex", "Steve /note add one", "Alex /note add two", "Steve /note add three");
        config("storage.type", "yaml");
        run("/note reload");
        assertEquals(List.of("one", "three"), notes("Steve"));
        assertEquals(List.of("two"), notes("Alex"));
        // The move back to YAML also keeps each player's name.
        assertEquals("Alex", notesYml().getString(uuid("Alex") + ".username"));
    }
}
