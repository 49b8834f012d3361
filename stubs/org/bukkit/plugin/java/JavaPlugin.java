// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Describes itself from the plugin.yml beside its class: its name, its data folder
 * plugins/&lt;name&gt; under the server's folder, and the commands it declares.
 */
public abstract class JavaPlugin implements Plugin {
    private final Server server = Bukkit.getServer();
    private final String name;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger;
    private FileConfiguration config;

    public JavaPlugin() {
        Map<String, Object> description;
        try (InputStream in = getResource("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        name = String.valueOf(description.get("name"));
        dataFolder = new File(new File(server.getWorldContainer(), "plugins"), name);
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand(command.toString(), this)));
        }
        logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage("[" + name + "] " + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(server.getLogger());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        // Only the command keys of plugin.yml are looked up; aliases declared there are not
        // registered, unlike Bukkit.
        return commands.get(name.toLowerCase());
    }

    /** Copies the config.yml resource into the data folder unless a config.yml is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getResource("config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                logger.severe("Could not save config.yml: " + e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, which also sets the bundled config.yml resource as the configuration's
        // defaults, this loads the file alone, so a key missing from the file has no default.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
