// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;

public class StandInPlayer implements Player {
    private final String name;
    private final PluginManager events;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean op;
    private volatile Inventory openInventory;

    public StandInPlayer(String name, PluginManager events) {
        this.name = name;
        this.events = events;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission follows the op flag alone, unlike Bukkit, where permission defaults and
        // attachments also count, so non-op players still hold default permissions.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void openInventory(Inventory inv) {
        if (openInventory != null) {
            closeInventory();
        }
        // Cancelling the open event has no effect here; Bukkit leaves the inventory unopened when
        // a listener cancels it.
        events.callEvent(new InventoryOpenEvent(this));
        openInventory = inv;
    }

    @Override
    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing == null) {
            return;
        }
        events.callEvent(new InventoryCloseEvent(this, closing));
        if (openInventory == closing) {
            openInventory = null;
        }
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    @Override
    public void updateInventory() {
    }
}
