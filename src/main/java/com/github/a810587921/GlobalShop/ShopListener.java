/*
 * Cancels an item sale event when the whitelist does not allow the item, and skips events that are
 * already cancelled.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.Event.ItemSellEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ShopListener implements Listener {
    @EventHandler(ignoreCancelled = true)
    public void sell(ItemSellEvent e) {
        if (!WhitelistUtil.isAllowed(e.getItemStack())) {
            e.setCancelled(true);
        }
    }
}
