// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    public abstract String saveToString();

    /** Writes the whole configuration in UTF-8. */
    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
