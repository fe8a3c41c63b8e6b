// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.scheduler;

public interface BukkitTask {
}
