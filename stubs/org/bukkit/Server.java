// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit;

import java.io.File;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();

    File getWorldContainer();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    OfflinePlayer[] getOfflinePlayers();

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);
}
