// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    void onEnable();

    void onDisable();
}
