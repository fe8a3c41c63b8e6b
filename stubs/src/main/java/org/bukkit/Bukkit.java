// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server newServer) {
        server = newServer;
    }

    private static Server current() {
        Server s = server;
        if (s == null) {
            throw new IllegalStateException("No server has been set");
        }
        return s;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return current().getConsoleSender();
    }

    public static PluginManager getPluginManager() {
        return current().getPluginManager();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return current().getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return current().getPlayerExact(name);
    }

    public static Logger getLogger() {
        return current().getLogger();
    }

    public static BukkitScheduler getScheduler() {
        return current().getScheduler();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return current().createInventory(owner, size, title);
    }
}
