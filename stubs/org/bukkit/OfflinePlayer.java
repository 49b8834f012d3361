// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a player this server has never seen. */
    String getName();
}
