/*
 * Stops every click in a plugin window from moving items, and passes a click on the window's own
 * slots to the GUI registered for that player.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.gui.ShopGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

public class GuiListener implements Listener {
    // A click in a plugin window never moves an item; a click on its slots goes to the player's open GUI.
    @EventHandler
    public void click(InventoryClickEvent e) {
        if (!InventoryChecker.isShopInventory(e.getInventory())) {
            return;
        }
        // Cancelled before the slot check, so clicks in the player's own inventory below the
        // window are blocked too.
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        InventoryHolder holder = e.getInventory().getHolder();
        int slot = e.getRawSlot();
        // Raw slots 0 to size minus 1 are the window's, and any other slot, such as a click
        // outside the window, goes nowhere.
        if (slot < 0 || slot >= e.getInventory().getSize()) {
            return;
        }
        if (holder == Main.instance.getShopGUI(player)) {
            ((ShopGUI) holder).click(player, slot);
        } else if (holder == Main.instance.getItemGUI(player)) {
            ((ItemGUI) holder).click(player, slot);
        } else if (holder == Main.instance.getMoneyGUI(player)) {
            ((MoneyGUI) holder).click(player, slot);
        }
    }
}
