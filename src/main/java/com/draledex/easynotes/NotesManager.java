/*
 * Sits between the plugin and its storage backend. It picks a YAML or MySQL provider from
 * storage.type, enforces each player's note limit from config and permissions, and sends the chat
 * messages for adding, removing and printing notes. Reads and writes go straight through to the
 * current provider. When the configured type changes, a new provider is initialized and imports
 * the old provider's data. The old provider is shut down and replaced only after that import
 * succeeds.
 */
package com.draledex.easynotes;

import com.draledex.easynotes.storage.MySQLStorageProvider;
import com.draledex.easynotes.storage.StorageProvider;
import com.draledex.easynotes.storage.YamlStorageProvider;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class NotesManager {
    private final Easynotes plugin;
    /**
     * The current backend. It is replaced only after a new provider has initialized and imported
     * the data.
     */
    private StorageProvider storageProvider;
    /**
     * The lower-cased storage type last applied. It is null before the first initialization and
     * after shutdown.
     */
    private String currentStorageType;

    public NotesManager(Easynotes plugin) {
        this.plugin = plugin;
        // currentStorageType is still null here, so the first-time branch runs and storage is
        // ready when the constructor returns.
        initializeStorage();
    }

    public void shutdown() {
        if (storageProvider != null) {
            storageProvider.shutdown();
        }
        // Cleared so that initializeStorage would take its first-time branch again.
        currentStorageType = null;
    }

    private void initializeStorage() {
        // Lower-cased so that "MySQL" and "mysql" match the stored type.
        String newStorageType = plugin.getConfig().getString("storage.type", "yaml").toLowerCase();
        
        // If storage type has changed, handle migration
        if (currentStorageType != null && !currentStorageType.equals(newStorageType)) {
            // On a type change, the old provider stays active until the new one has both
            // initialized and imported its data. Any failure shuts down the new provider and
            // returns, leaving storageProvider and currentStorageType as they were.
            StorageProvider oldProvider = storageProvider;
            StorageProvider newProvider = createStorageProvider(newStorageType);
            
            try {
                // Initialize new provider
                newProvider.initialize();
                plugin.getLogger().info("Storage type changed from " + currentStorageType + " to " + newStorageType + ". Starting data migration...");
                
                // Migrate data
                try {
                    newProvider.importData(oldProvider);
                    plugin.getLogger().info("Data migration completed successfully!");
                } catch (Exception e) {
                    plugin.getLogger().severe("Failed to migrate data: " + e.getMessage());
                    plugin.getLogger().info("Rolling back to previous storage type...");
                    newProvider.shutdown();
                    return; // Keep old provider
                }
                
                // Only shutdown old provider after successful migration
                oldProvider.shutdown();
                storageProvider = newProvider;
                
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to initialize new storage type: " + e.getMessage());
                plugin.getLogger().info("Keeping previous storage type...");
                if (newProvider != null) {
                    try {
                        newProvider.shutdown();
                    } catch (Exception ignored) {}
                }
                return;
            }
        } else if (currentStorageType == null) {
            // First-time initialization
            storageProvider = createStorageProvider(newStorageType);
            // On a first start, a failing YAML provider stops everything by rethrowing. Any other
            // type falls back to a fresh YAML provider and records "yaml" as the type.
            try {
                storageProvider.initialize();
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to initialize storage: " + e.getMessage());
                if ("yaml".equals(newStorageType)) {
                    throw e; // If YAML fails, we want the plugin to fail
                } else {
                    plugin.getLogger().info("Falling back to YAML storage...");
                    storageProvider = new YamlStorageProvider(plugin);
                    storageProvider.initialize();
                    newStorageType = "yaml"; // Update the type if we fell back
                }
            }
        }
        
        // Reached only after a successful switch or first start. The failure paths above return
        // before this line, so the old type is kept.
        currentStorageType = newStorageType;
    }
    
    private StorageProvider createStorageProvider(String type) {
        // Any type other than "mysql" gives YAML, so an unknown value such as "sqlite" still
        // stores data in YAML.
        return switch (type.toLowerCase()) {
            case "mysql" -> new MySQLStorageProvider(plugin);
            default -> new YamlStorageProvider(plugin);
        };
    }

    // Update the stored username for a player
    public void updateUsername(UUID uuid, String username) {
        storageProvider.updateUsername(uuid, username);
    }

    /**
     * Returns -1 for unlimited, otherwise the largest limit granted. The global unlimited flag and
     * the easynotes.limit.unlimited permission are checked first. Then each group under "groups"
     * whose easynotes.limit.<group> permission the player has can raise the limit, starting from
     * groups.default.limit.
     */
    public int getNoteLimit(Player player) {
        if (plugin.getConfig().getBoolean("general.default-unlimited-notes")) {
            return -1;
        }
        
        if (player.hasPermission("easynotes.limit.unlimited")) {
            return -1;
        }
        
        ConfigurationSection groups = plugin.getConfig().getConfigurationSection("groups");
        if (groups != null) {
            int highestLimit = plugin.getConfig().getInt("groups.default.limit", 9);
            
            for (String group : groups.getKeys(false)) {
                if (player.hasPermission("easynotes.limit." + group)) {
                    int limit = groups.getInt(group + ".limit", 9);
                    // -1 (unlimited) outranks any finite limit
                    if (highestLimit != -1 && (limit > highestLimit || limit == -1)) {
                        // Example: with default 9, a player in vip with limit 20 and staff with -1
                        // ends at -1. A group with limit 5 never lowers 9, because only a larger
                        // limit or -1 replaces it. Once -1 is reached, nothing replaces it.
                        highestLimit = limit;
                    }
                }
            }
            
            return highestLimit;
        }
        
        // Without a groups section the limit is 9, the same fallback used for a group that has no
        // limit key.
        return 9; // Default if no config found
    }

    public boolean addNote(Player player, String note) {
        List<String> notes = getPlayerNotes(player);
        int noteLimit = getNoteLimit(player);
        
        // The check uses the current count, so with limit 9 an add is refused once 9 notes exist.
        // A limit of -1 skips the check.
        if (noteLimit != -1 && notes.size() >= noteLimit) {
            String limitMessage = plugin.getConfig().getString("messages.limit-reached", "§cYou've reached your note limit! (%limit% notes)")
                .replace("%limit%", String.valueOf(noteLimit));
            player.sendMessage(limitMessage);
            return false;
        }

        boolean success = storageProvider.addNote(player.getUniqueId(), player.getName(), note);
        // The success message is sent only when the provider reports the note stored. A false
        // result is returned without any message from here.
        if (success) {
            player.sendMessage(plugin.getConfig().getString("messages.note-added", "§aNote added successfully!"));
        }
        return success;
    }

    public void removeNote(Player player, int index) {
        storageProvider.removeNote(player.getUniqueId(), index);
        player.sendMessage(plugin.getConfig().getString("messages.note-removed", "§aNote removed successfully!"));
    }

    public List<String> getNotes(UUID uuid) {
        return storageProvider.getNotes(uuid);
    }

    public List<String> getPlayerNotes(Player player) {
        return getNotes(player.getUniqueId());
    }

    public void saveNotes(UUID uuid, List<String> notes) {
        storageProvider.saveNotes(uuid, notes);
    }

    public void savePlayerNotes(Player player, List<String> notes) {
        saveNotes(player.getUniqueId(), notes);
    }

    public boolean hasNotes(UUID uuid) {
        return storageProvider.hasNotes(uuid);
    }

    public void printNoteToChat(Player player, int index) {
        List<String> notes = getPlayerNotes(player);
        // An index outside the stored list is ignored and no message is sent.
        if (index >= 0 && index < notes.size()) {
            String notePrefix = plugin.getConfig().getString("messages.note-prefix", "§6[Note] §7");
            player.sendMessage(notePrefix + notes.get(index));
        }
    }

    /**
     * Applies the current storage.type at reload. Providers are compared by class, so two type
     * strings that both map to YAML count as unchanged.
     */
    public void reloadNotes() {
        String newStorageType = plugin.getConfig().getString("storage.type", "yaml").toLowerCase();
        StorageProvider newProvider = createStorageProvider(newStorageType);

        // Migrate data only if the storage type actually changed
        if (!newProvider.getClass().equals(storageProvider.getClass())) {
            // The new provider is initialized outside the try, so an initialization error is
            // thrown to the caller while the old provider stays active.
            newProvider.initialize();
            try {
                newProvider.importData(storageProvider);
            } catch (Exception e) {
                // On import failure, the new provider is shut down and a RuntimeException is
                // thrown. The old provider and currentStorageType stay in place.
                plugin.getLogger().severe("Data import failed: " + e.getMessage());
                newProvider.shutdown();
                throw new RuntimeException("Data import failed", e);
            }
            storageProvider.shutdown();
            storageProvider = newProvider;
            currentStorageType = newStorageType;
        } else {
            // Same storage type: restart it to reload its data
            storageProvider.shutdown();
            // The same provider object is shut down and then initialized again, so it must support
            // restarting after shutdown.
            storageProvider.initialize();
        }
    }
}
