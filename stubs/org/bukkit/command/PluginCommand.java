// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml; it runs through the executor that its plugin set. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (executor == null) {
            throw new IllegalStateException(owner.getName() + " set no executor for /" + getName());
        }
        return executor.onCommand(sender, this, commandLabel, args);
    }
}
