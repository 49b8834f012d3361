// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on the server's next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
