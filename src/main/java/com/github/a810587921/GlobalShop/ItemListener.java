package com.github.a810587921.GlobalShop;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class ItemListener implements Listener {
    // Once a plugin window closes, no shown item may stay in the player's inventory.
    @EventHandler
    public void close(InventoryCloseEvent e) {
        if (InventoryChecker.isShopInventory(e.getInventory())) {
            new InventoryCleaner(e.getPlayer().getName()).runTask(Main.instance);
        }
    }
}
