/*
 * Base class for the plugin tests. start boots a StandInServer in JUnit's temp folder with console
 * output captured, and run feeds it console lines. Each call returns only what was printed since
 * the previous call. Helpers read and write the plugin's files under plugins/EasyNotes, and uuid
 * gives the offline id for a player name. After each test the server is stopped, unless a
 * dispatched line has already ended it.
 */
package com.draledex.easynotes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plugin on the stand-in server in a fresh folder, driven by console lines.
 */
public abstract class ServerTest {
    @TempDir
    protected File root;
    /**
     * Shared by start and run; take empties it after each call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    /**
     * Turns false once any dispatch returns false, and &= keeps it false, so stopServer won't stop
     * the server again.
     */
    private boolean running;

    /** Returns what the start printed. */
    protected String start() {
        // Auto-flush with UTF-8, so § codes reach the buffer intact.
        server = new StandInServer(root, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        running = true;
        return take();
    }

    /** Returns what the lines printed. */
    protected String run(String... lines) {
        for (String line : lines) {
            running &= server.dispatch(line);
        }
        return take();
    }

    private String take() {
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    @AfterEach
    void stopServer() {
        if (running) {
            server.stop();
        }
    }

    protected File dataFile(String name) {
        return new File(root, "plugins/EasyNotes/" + name);
    }

    /** Sets a config.yml key: before start, or followed by /note reload. */
    protected void config(String path, Object value) throws IOException {
        File file = dataFile("config.yml");
        // Before the first start no config exists, so the bundled default is copied first and only
        // the one key differs from it.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(defaults, file.toPath());
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }

    protected YamlConfiguration notesYml() {
        return YamlConfiguration.loadConfiguration(dataFile("notes.yml"));
    }

    protected List<String> notes(String name) {
        return notesYml().getStringList(uuid(name) + ".notes");
    }

    protected static UUID uuid(String name) {
        // The offline-mode formula: a name-based UUID of "OfflinePlayer:" plus the name. So
        // uuid("Steve") is the id Steve gets when a join line gives no id.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
