package com.draledex.easynotes.storage;

import java.util.List;
import java.util.UUID;

public interface StorageProvider {
    void initialize();
    void shutdown();
    List<String> getNotes(UUID uuid);
    void saveNotes(UUID uuid, List<String> notes);
    boolean addNote(UUID uuid, String username, String note);
    /**
     * The YAML implementation treats noteIndex as zero-based and ignores values outside the list.
     */
    void removeNote(UUID uuid, int noteIndex);
    void updateUsername(UUID uuid, String username);
    boolean hasNotes(UUID uuid);
    
    // Import data from another storage provider
    void importData(StorageProvider source);
    
    // Get all UUIDs for import operations
    List<UUID> getAllUUIDs();
}
