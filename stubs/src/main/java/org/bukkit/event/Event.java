// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
