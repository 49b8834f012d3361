/*
 * Handles /note and its subcommands. reload is checked first and is open to any sender with
 * easynotes.admin. Any first word other than add gives the usage text. Everything else needs a
 * player with easynotes.use, who either opens the notes GUI (no arguments) or adds the remaining
 * words as one note. Replies sent here are read from config.yml, with a built-in fallback text.
 */
package com.draledex.easynotes;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /note opens the notes GUI, /note add <text> adds a note, /note reload re-reads config.yml and
 * the notes.
 */
public class NoteCommand implements CommandExecutor {
    private final Easynotes plugin;

    public NoteCommand(Easynotes plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // The console holds every permission, so it may reload too.
            if (!sender.hasPermission("easynotes.admin")) {
                sender.sendMessage(message("messages.no-permission", "§cYou don't have permission to use this command!"));
                return true;
            }
            plugin.reloadPlugin();
            sender.sendMessage(message("messages.reloaded", "§aEasyNotes reloaded!"));
            return true;
        }
        // Any other first word, such as /note list, stops here before the player check, so the
        // console gets the usage text rather than players-only.
        if (args.length > 0 && !args[0].equalsIgnoreCase("add")) {
            sender.sendMessage(message("messages.usage", "§cUsage: /note [add <text>|reload]"));
            return true;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(message("messages.players-only", "§cOnly players can use this command!"));
            return true;
        }
        Player player = (Player) sender;
        // Only players reach this point, with no arguments or a first word of add. For example,
        // /note add Buy milk gives args [add, Buy, milk], and the last branch stores "Buy milk".
        if (!player.hasPermission("easynotes.use")) {
            player.sendMessage(message("messages.no-permission", "§cYou don't have permission to use this command!"));
        } else if (args.length == 0) {
            plugin.getGuiManager().openNotesGui(player);
        } else if (args.length == 1) {
            player.sendMessage(message("messages.usage", "§cUsage: /note [add <text>|reload]"));
        } else {
            // addNote sends the added or limit message itself.
            plugin.getNotesManager().addNote(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        }
        // Always true, so Bukkit never prints the plugin.yml usage for this command on its own.
        return true;
    }

    /**
     * Reads the live config each time, so a reload takes effect at once; the fallback is used when
     * config.yml lacks the path.
     */
    private String message(String path, String fallback) {
        return plugin.getConfig().getString(path, fallback);
    }
}
