/*
 * Keeps each player's notes in notes.yml in the plugin data folder, held in memory as one
 * configuration whose top-level keys are UUID strings, each with a "username" value and a "notes"
 * string list. initialize must run first because it creates the file and loads the configuration
 * every other method reads. Each change that takes effect is written to disk at once through the
 * private save. importData replaces all stored content with another provider's data, reading
 * usernames from the player_notes table of a MySQL source.
 */
package com.draledex.easynotes.storage;

import com.draledex.easynotes.Easynotes;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlStorageProvider implements StorageProvider {
    private final Easynotes plugin;
    private File notesFile;
    private FileConfiguration notesConfig;

    public YamlStorageProvider(Easynotes plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        // The file is created empty if missing, so the load below yields an empty configuration
        // with no player keys.
        notesFile = new File(plugin.getDataFolder(), "notes.yml");
        if (!notesFile.exists()) {
            try {
                notesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create notes.yml: " + e.getMessage());
            }
        }

        notesConfig = YamlConfiguration.loadConfiguration(notesFile);
    }

    @Override
    public void shutdown() {
        saveNotes();
    }

    @Override
    public List<String> getNotes(UUID uuid) {
        ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
        if (playerSection != null) {
            // getStringList gives an empty list when the section has no "notes" entry, and an
            // unknown player gets a new empty list.
            return playerSection.getStringList("notes");
        }
        return new ArrayList<>();
    }

    @Override
    public void saveNotes(UUID uuid, List<String> notes) {
        ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
        if (playerSection == null) {
            playerSection = notesConfig.createSection(uuid.toString());
        }
        // Replaces the whole list, leaves any stored username untouched, and rewrites the file.
        playerSection.set("notes", notes);
        saveNotes();
    }

    @Override
    public boolean addNote(UUID uuid, String username, String note) {
        ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
        if (playerSection == null) {
            playerSection = notesConfig.createSection(uuid.toString());
            // The username is overwritten on every add, so the name given with the latest note is
            // the one kept.
            playerSection.set("username", username);
        } else {
            playerSection.set("username", username);
        }
        
        // The edited list is set back into the section below, so the new note is stored whether or
        // not this list is a copy.
        List<String> notes = playerSection.getStringList("notes");
        notes.add(note);
        playerSection.set("notes", notes);
        
        saveNotes();
        return true; // YAML always succeeds
    }

    @Override
    public void removeNote(UUID uuid, int noteIndex) {
        ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
        if (playerSection != null) {
            List<String> notes = playerSection.getStringList("notes");
            // An index outside the list is ignored without saving; with 3 notes, index 3 or -1
            // changes nothing.
            if (noteIndex >= 0 && noteIndex < notes.size()) {
                notes.remove(noteIndex);
                playerSection.set("notes", notes);
                saveNotes();
            }
        }
    }

    @Override
    public void updateUsername(UUID uuid, String username) {
        ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
        // An unknown UUID is not created here; only players who already have a section get the new
        // name.
        if (playerSection != null) {
            playerSection.set("username", username);
            saveNotes();
        }
    }

    @Override
    public boolean hasNotes(UUID uuid) {
        ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
        // A player whose section holds an empty list counts as having no notes.
        return playerSection != null && !playerSection.getStringList("notes").isEmpty();
    }

    @Override
    public void importData(StorageProvider from) {
        // Import data FROM another storage provider INTO YAML
        if (from instanceof YamlStorageProvider) {
            // A YAML source is skipped before the clearing step, so existing data is not wiped.
            return; // No need to import from ourselves
        }
        
        // Clear existing data
        for (String key : notesConfig.getKeys(false)) {
            // Setting a key to null removes it, so players absent from the source do not survive
            // the import.
            notesConfig.set(key, null);
        }
        
        // Get all UUIDs from the source and import their data
        for (UUID uuid : from.getAllUUIDs()) {
            List<String> notes = from.getNotes(uuid);
            // Players with no notes in the source are not copied at all.
            if (!notes.isEmpty()) {
                ConfigurationSection playerSection = notesConfig.createSection(uuid.toString());
                
                // Try to get username from source if it's MySQL
                String username = getUsernameFromSource(from, uuid);
                playerSection.set("username", username);
                // A new list is stored so the configuration does not share the source's list
                // object.
                playerSection.set("notes", new ArrayList<>(notes));
            }
        }
        
        // The file is written once after all players are copied rather than once per player.
        saveNotes();
        plugin.getLogger().info("YAML storage import completed successfully!");
    }
    
    /**
     * For a non-YAML source, only when it has notes for the UUID, casts it to MySQLStorageProvider
     * and takes the username from the first matching player_notes row; no row or a SQLException
     * gives "".
     */
    private String getUsernameFromSource(StorageProvider source, UUID uuid) {
        if (source instanceof YamlStorageProvider) {
            ConfigurationSection playerSection = notesConfig.getConfigurationSection(uuid.toString());
            return playerSection != null ? playerSection.getString("username", "") : "";
        }
        
        // For MySQL, try to get the username
        List<String> notes = source.getNotes(uuid);
        if (!notes.isEmpty()) {
            try {
                // Query the MySQL table directly for the stored username
                try (Connection conn = ((MySQLStorageProvider) source).getDataSource().getConnection();
                     PreparedStatement stmt = conn.prepareStatement("SELECT username FROM player_notes WHERE uuid = ? LIMIT 1")) {
                    stmt.setString(1, uuid.toString());
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        return rs.getString("username");
                    }
                }
            } catch (SQLException e) {
                // Ignore, just use empty string
            }
        }
        return "";
    }

    @Override
    public List<UUID> getAllUUIDs() {
        List<UUID> uuids = new ArrayList<>();
        // Only top-level keys are read, and any key that does not parse as a UUID is skipped.
        for (String key : notesConfig.getKeys(false)) {
            try {
                uuids.add(UUID.fromString(key));
            } catch (IllegalArgumentException e) {
                // Skip invalid UUIDs
            }
        }
        return uuids;
    }

    /**
     * Writes the whole in-memory configuration; on an IOException the error is only logged and the
     * in-memory changes remain.
     */
    private void saveNotes() {
        try {
            notesConfig.save(notesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save notes: " + e.getMessage());
        }
    }
}
