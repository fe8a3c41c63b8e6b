package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.gui.ShopGUI;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class InventoryChecker {
    // The plugin's windows are the inventories that its GUIs hold.
    public static boolean isShopInventory(Inventory inventory) {
        InventoryHolder holder = inventory.getHolder();
        return holder instanceof ShopGUI || holder instanceof ItemGUI || holder instanceof MoneyGUI;
    }
}
