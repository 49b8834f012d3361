// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * This stub lets the server be set again, unlike Bukkit, which throws once a server is already
     * set.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.getOfflinePlayer(id);
    }
}
