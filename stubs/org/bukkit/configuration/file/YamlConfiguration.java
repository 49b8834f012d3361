// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toMap());
    }

    /** A missing or unreadable file gives an empty configuration, and the error is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists() && new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8)) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> config.set(key.toString(), value));
            }
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
