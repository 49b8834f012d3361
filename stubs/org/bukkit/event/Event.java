// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
