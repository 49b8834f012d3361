package com.draledex.easynotes;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Keeps the stored username in step with the name a player joins under.
 */
public class PlayerJoinListener implements Listener {
    private final Easynotes plugin;

    public PlayerJoinListener(Easynotes plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getNotesManager().updateUsername(player.getUniqueId(), player.getName());
    }
}
