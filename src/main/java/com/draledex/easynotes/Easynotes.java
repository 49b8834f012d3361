/*
 * Bukkit plugin entry point that wires the note features together and keeps a static handle to
 * itself. On enable it writes the default config if absent, builds the notes and GUI managers,
 * then binds the "note" command and two listeners. Disable shuts the notes manager down, and
 * reloadPlugin re-reads config before reloading notes.
 */
package com.draledex.easynotes;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Easynotes extends JavaPlugin {

    private static Easynotes instance;
    private NotesManager notesManager;
    private GuiManager guiManager;
    private FileConfiguration config;

    @Override
    public void onEnable() {
        instance = this;
        
        // Load config
        saveDefaultConfig();
        this.config = getConfig();
        
        // Initialize managers
        this.notesManager = new NotesManager(this);
        // GuiManager must exist before GuiListener is built, because that listener caches it in
        // its constructor.
        this.guiManager = new GuiManager(this);

        // Register commands and events
        getCommand("note").setExecutor(new NoteCommand(this));
        Bukkit.getPluginManager().registerEvents(new GuiListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);

        getLogger().info("EasyNotes has been enabled!");
    }

    @Override
    public void onDisable() {
        // Null when enable failed before the manager was created.
        if (notesManager != null) {
            notesManager.shutdown();
        }
        getLogger().info("EasyNotes has been disabled!");
    }

    public static Easynotes getInstance() {
        return instance;
    }

    public NotesManager getNotesManager() {
        return notesManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }
    
    public void reloadPlugin() {
        reloadConfig();
        config = getConfig();
        if (notesManager != null) {
            notesManager.reloadNotes();
        }
    }
}
