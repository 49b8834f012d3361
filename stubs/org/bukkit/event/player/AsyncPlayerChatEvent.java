// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A chat line; the server shows it as chat unless a handler cancels it. */
public class AsyncPlayerChatEvent extends Event {
    private final Player player;
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
