/*
 * Scheduled Bukkit task that takes a shop entry and its item listing out of the plugin's shared
 * data when it runs.
 */
package com.github.a810587921.GlobalShop.API.gui;

import com.github.a810587921.GlobalShop.Main;
import com.github.a810587921.GlobalShop.ShopEntry;
import com.github.a810587921.GlobalShop.ShopItem2;

import java.beans.ConstructorProperties;

import org.bukkit.scheduler.BukkitRunnable;

class RemoveTask extends BukkitRunnable {
    private ShopEntry entry;
    private ShopItem2 item;

    @ConstructorProperties({"entry", "item"})
    public RemoveTask(ShopEntry entry, ShopItem2 item) {
        this.entry = entry;
        this.item = item;
    }

    @Override
    public void run() {
        // The listing is removed only when the entry is still present, so a second run, or a run
        // after another removal, leaves the item data untouched.
        if(Main.instance.getShopData().contains(entry)){
            Main.instance.getShopData().remove(entry);
            Main.instance.getItemData().removeListing(item);
        }
    }
}
