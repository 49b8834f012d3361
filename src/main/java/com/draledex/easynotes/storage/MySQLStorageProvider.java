/*
 * Stores notes in the MySQL table player_notes through a HikariCP pool, borrowing a connection per
 * call. initialize builds the pool from the storage.mysql settings and creates the table, so it
 * must run before the query methods. Note order is id order: a player's list is their rows sorted
 * by id, and an index into that list maps to the id at the same position. Reads and single-row
 * changes go through queryStrings and update, which log SQL errors and go on with an empty result.
 * saveNotes and importData delete and re-insert rows with auto-commit off.
 */
package com.draledex.easynotes.storage;

import com.draledex.easynotes.Easynotes;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Keeps notes in the table player_notes, one row per note; the auto-increment id is the stored
 * order.
 */
public class MySQLStorageProvider implements StorageProvider {
    private final Easynotes plugin;
    /**
     * Null until initialize runs; shutdown checks for null, so it may run before initialize.
     */
    private HikariDataSource dataSource;

    public MySQLStorageProvider(Easynotes plugin) {
        this.plugin = plugin;
    }

    public HikariDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Throws when the database can't be reached, so the caller can keep or fall back to YAML.
     */
    @Override
    public void initialize() {
        FileConfiguration config = plugin.getConfig();
        HikariConfig hikari = new HikariConfig();
        hikari.setJdbcUrl("jdbc:mysql://" + config.getString("storage.mysql.host", "localhost") + ":"
                + config.getInt("storage.mysql.port", 3306) + "/" + config.getString("storage.mysql.database", "minecraft"));
        hikari.setUsername(config.getString("storage.mysql.username", "root"));
        hikari.setPassword(config.getString("storage.mysql.password", ""));
        hikari.setPoolName("EasyNotes");
        dataSource = new HikariDataSource(hikari);
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS player_notes ("
                    + "id INT AUTO_INCREMENT PRIMARY KEY, "
                    + "uuid VARCHAR(36) NOT NULL, "
                    + "username VARCHAR(16) NOT NULL, "
                    + "note TEXT NOT NULL, "
                    + "INDEX (uuid))");
        } catch (SQLException e) {
            // Closes the pool that was just opened, so a failed initialize holds no connections
            // when the caller falls back.
            shutdown();
            throw new IllegalStateException("Could not create table player_notes: " + e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    public List<String> getNotes(UUID uuid) {
        // Ascending id is insertion order, so the oldest note comes first.
        return queryStrings("SELECT note FROM player_notes WHERE uuid = ? ORDER BY id", uuid);
    }

    /**
     * Replaces the player's rows in one transaction, keeping the stored username.
     */
    @Override
    public void saveNotes(UUID uuid, List<String> notes) {
        // The username is read before the delete removes the rows that hold it; a player with no
        // rows is stored with an empty username.
        List<String> usernames = queryStrings("SELECT username FROM player_notes WHERE uuid = ? LIMIT 1", uuid);
        String username = usernames.isEmpty() ? "" : usernames.get(0);
        try (Connection conn = dataSource.getConnection()) {
            // The delete and the inserts are committed together; an SQLException skips the commit,
            // so neither is committed.
            conn.setAutoCommit(false);
            try (PreparedStatement delete = conn.prepareStatement("DELETE FROM player_notes WHERE uuid = ?")) {
                delete.setString(1, uuid.toString());
                delete.executeUpdate();
            }
            // An empty list inserts nothing, which leaves the player with no rows.
            insertNotes(conn, uuid, username, notes);
            conn.commit();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save notes: " + e.getMessage());
        }
    }

    @Override
    public boolean addNote(UUID uuid, String username, String note) {
        try (Connection conn = dataSource.getConnection()) {
            // Runs in auto-commit mode. Returns true once the row is written, false after logging
            // an SQL error.
            insertNotes(conn, uuid, username, List.of(note));
            return true;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not add note: " + e.getMessage());
            return false;
        }
    }

    /**
     * noteIndex is zero-based; values outside the list are ignored.
     */
    @Override
    public void removeNote(UUID uuid, int noteIndex) {
        // Ids are read as strings in note order. For example, ids [4, 7, 9] with noteIndex 1
        // delete row 7, the player's second note.
        List<String> ids = queryStrings("SELECT id FROM player_notes WHERE uuid = ? ORDER BY id", uuid);
        if (noteIndex >= 0 && noteIndex < ids.size()) {
            update("DELETE FROM player_notes WHERE id = ?", ids.get(noteIndex));
        }
    }

    @Override
    public void updateUsername(UUID uuid, String username) {
        // Renames every row of the player, so all their notes carry the new name; a player with no
        // rows is left unchanged.
        update("UPDATE player_notes SET username = ? WHERE uuid = ?", username, uuid.toString());
    }

    @Override
    public boolean hasNotes(UUID uuid) {
        // The query stops at the first row; an SQL error reads as no notes.
        return !queryStrings("SELECT 1 FROM player_notes WHERE uuid = ? LIMIT 1", uuid).isEmpty();
    }

    @Override
    public void importData(StorageProvider from) {
        // Import data FROM another storage provider INTO MySQL
        if (from instanceof MySQLStorageProvider) {
            // A source that is itself a MySQLStorageProvider is skipped, which leaves the table
            // unchanged.
            return;
        }
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            try (Statement stmt = conn.createStatement()) {
                // The whole table is emptied in the same transaction as the inserts, so a failed
                // import commits nothing.
                stmt.executeUpdate("DELETE FROM player_notes");
            }
            for (UUID uuid : from.getAllUUIDs()) {
                // The source gives only note texts, so the name comes from the server's offline
                // player; a name the server doesn't know is stored as an empty string.
                String username = Bukkit.getOfflinePlayer(uuid).getName();
                insertNotes(conn, uuid, username != null ? username : "", from.getNotes(uuid));
            }
            conn.commit();
        } catch (SQLException e) {
            // Thrown rather than logged, so the success line below is printed only after a commit.
            throw new IllegalStateException("MySQL import failed: " + e.getMessage(), e);
        }
        plugin.getLogger().info("MySQL storage import completed successfully!");
    }

    @Override
    public List<UUID> getAllUUIDs() {
        List<UUID> uuids = new ArrayList<>();
        // Each player comes once, ordered by their lowest id, so players appear in the order they
        // first stored a note. The null uuid tells queryStrings to bind no parameter.
        for (String uuid : queryStrings("SELECT uuid FROM player_notes GROUP BY uuid ORDER BY MIN(id)", null)) {
            uuids.add(UUID.fromString(uuid));
        }
        return uuids;
    }

    /**
     * Inserts one row per note, in list order, on the caller's connection, so the inserts join any
     * transaction the caller opened.
     */
    private void insertNotes(Connection conn, UUID uuid, String username, List<String> notes) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO player_notes (uuid, username, note) VALUES (?, ?, ?)")) {
            for (String note : notes) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, username);
                stmt.setString(3, note);
                stmt.executeUpdate();
            }
        }
    }

    /**
     * The first column of every row; an SQL error is logged and gives an empty list.
     */
    private List<String> queryStrings(String sql, UUID uuid) {
        List<String> values = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // Null is for SQL without a placeholder, as in getAllUUIDs.
            if (uuid != null) {
                stmt.setString(1, uuid.toString());
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // getString also reads the INT id column, as its digits.
                    values.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read notes: " + e.getMessage());
        }
        return values;
    }

    /**
     * Binds each param as a string to placeholders 1 to n, in order. Errors are logged and
     * swallowed, so callers can't tell that the change failed.
     */
    private void update(String sql, String... params) {
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not update notes: " + e.getMessage());
        }
    }
}
