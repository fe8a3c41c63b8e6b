package com.github.a810587921.GlobalShop.API.gui;

import com.github.a810587921.GlobalShop.Main;
import com.github.a810587921.GlobalShop.ShopEntry;
import com.github.a810587921.GlobalShop.ShopItem2;

import java.beans.ConstructorProperties;

import org.bukkit.scheduler.BukkitRunnable;

class RemoveTask extends BukkitRunnable {
    private ShopEntry shopItem;
    private ShopItem2 item;

    @ConstructorProperties({"shopItem", "item"})
    public RemoveTask(ShopEntry shopItem, ShopItem2 item) {
        this.shopItem = shopItem;
        this.item = item;
    }

    @Override
    public void run() {
        if(Main.instance.getShopData().contains(shopItem)){
            Main.instance.getShopData().remove(shopItem);
            Main.instance.getItemData().removeListing(item);
        }
    }
}
