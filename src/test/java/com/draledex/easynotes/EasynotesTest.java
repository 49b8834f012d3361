package com.draledex.easynotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class EasynotesTest extends ServerTest {
    @Test
    void startWritesDefaultsAndStopDisables() throws IOException {
        assertTrue(start().contains("[EasyNotes] EasyNotes has been enabled!"));
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            assertEquals(new String(defaults.readAllBytes(), StandardCharsets.UTF_8), Files.readString(dataFile("config.yml").toPath()));
        }
        assertTrue(dataFile("notes.yml").exists());
        assertTrue(run("join Steve", "Steve /note add Buy milk").contains("Note added successfully!"));
        assertTrue(run("stop").contains("[EasyNotes] EasyNotes has been disabled!"));
        assertEquals(List.of("Buy milk"), notes("Steve"));
    }

    @Test
    void joinUpdatesTheStoredUsername() {
        start();
        String id = uuid("Steve").toString();
        // Both joins pass Steve's offline UUID, so Bob is the same player under a new name.
        run("join Steve " + id, "Steve /note add Buy milk", "join Bob " + id);
        assertEquals("Bob", notesYml().getString(id + ".username"));
    }
}
