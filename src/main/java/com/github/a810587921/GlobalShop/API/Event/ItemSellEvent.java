/*
 * Carries a player's sale of an item stack through the Bukkit event system, along with the economy
 * API that will be used for payment. Listeners share one static handler list and may cancel the
 * sale through the Cancellable flag. The optional price defaults to Integer.MIN_VALUE whenever the
 * three-argument constructor is used.
 */
package com.github.a810587921.GlobalShop.API.Event;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ItemSellEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    private Player player;
    private MoneyAPI api;
    private ItemStack item;

    public ItemSellEvent(Player player,ItemStack item,MoneyAPI api){
        this.player = player;
        this.item = item;
        this.api = api;
    }
    /**
     * Field initializers run before either constructor body, so the price given here is not
     * overwritten by the later Integer.MIN_VALUE declaration.
     */
    public ItemSellEvent(Player player,ItemStack item,MoneyAPI api,int price){
        this.player = player;
        this.item = item;
        this.api = api;
        this.price = price;
    }

    private boolean cancelled = false;

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Player getPlayer(){
        return player;
    }

    public MoneyAPI getAPI(){
        return api;
    }

    public ItemStack getItemStack(){
        return item;
    }

    /**
     * Integer.MIN_VALUE is left in place when the constructor without a price is used, so callers
     * can tell that no price was given.
     */
    private int price = Integer.MIN_VALUE;

    public int getPrice(){
        return price;
    }
}
