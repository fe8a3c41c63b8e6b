// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class StandInServer implements Server {
    private final Logger log;
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler;
    private final ConsoleCommandSender console = new StandInConsoleSender();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();

    public StandInServer(Logger log) {
        this.log = log;
        this.pluginManager = new StandInPluginManager(log);
        this.scheduler = new StandInScheduler(log);
    }

    public StandInPlayer addPlayer(String name) {
        StandInPlayer player = new StandInPlayer(name, pluginManager);
        synchronized (players) {
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        return player;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // Returns a copy taken at call time, while Bukkit returns a read-only view that shows
            // later joins and quits.
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        if (name == null) {
            return null;
        }
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public Logger getLogger() {
        return log;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here, unlike Bukkit, which throws an IllegalArgumentException
        // unless the size is a multiple of 9 from 9 to 54.
        return new StandInInventory(owner, size, title);
    }
}
