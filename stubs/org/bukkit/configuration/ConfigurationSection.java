// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are dotted: "groups.default.limit". */
public interface ConfigurationSection {
    /** The keys right under this section (deep listing is not part of the stand-in). */
    Set<String> getKeys(boolean deep);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    /** A fresh list that the caller may change. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    /** A null value removes the path. */
    void set(String path, Object value);
}
