/*
 * Holds one listing of the shop: its seller, a copy of the item, the currency and the price. A
 * listing is made when an item is put up, or read back from a map or a configuration section.
 * serialize writes it out again under the same keys. Its id comes from the counter it shares with
 * ShopItem2, and the currency object is looked up by plugin name when first needed.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An item a player put up in the shop, for a price (the amount) in one currency.
 */
public class ShopEntry {
    private Integer id;
    /**
     * A random UUID string; ShopGUI finds all entries with the same key through
     * EntryStore.findByKey.
     */
    private String key;
    private String playerName;
    private ItemStack item;
    /**
     * Plugin name of the currency; the name is what is saved, while moneyAPI is only a cache.
     */
    private String moneyApiName;
    private MoneyAPI moneyAPI;
    /**
     * The price in the currency's units; the buyer pays getBuyMoney of it.
     */
    private int amount;
    private long time;

    public ShopEntry(String playerName, ItemStack item, MoneyAPI moneyAPI, int amount) {
        this.id = ShopItem2.newId();
        this.key = UUID.randomUUID().toString();
        this.playerName = playerName;
        this.item = item.clone();
        this.moneyAPI = moneyAPI;
        this.moneyApiName = moneyAPI.getPluginName();
        this.amount = amount;
        this.time = System.currentTimeMillis();
    }

    public ShopEntry(ConfigurationSection section) {
        this(new HashMap<>(section.getValues(false)));
    }

    public ShopEntry(HashMap<String, Object> map) {
        // takeId raises the shared counter past the stored id, so no id made later repeats it.
        this.id = ShopItem2.takeId(((Number) map.get("id")).intValue());
        this.key = (String) map.get("key");
        this.playerName = (String) map.get("player");
        this.item = ShopItem2.readItem(map);
        // moneyAPI stays null here, and getMoneyAPI fills it in from this name.
        this.moneyApiName = (String) map.get("money-api");
        this.amount = ((Number) map.get("amount")).intValue();
        this.time = ((Number) map.get("time")).longValue();
    }

    public HashMap<String, Object> serialize() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("key", key);
        map.put("player", playerName);
        ShopItem2.putItem(map, item);
        map.put("money-api", moneyApiName);
        map.put("amount", amount);
        map.put("time", time);
        return map;
    }

    public void saveTo(ConfigurationSection section) {
        serialize().forEach(section::set);
    }

    public boolean isExpired() {
        long invalidTime = Main.instance.getInvalidTime();
        // -1 turns expiry off; with 3600000, an entry listed two hours ago is expired.
        return invalidTime != -1 && System.currentTimeMillis() - time > invalidTime;
    }

    // Takes the entry out of the shop and gives its item back to its player's item storage.
    public void expire() {
        Main.instance.getShopData().remove(this);
        // A record of type 1 with 0 money paid, the same form ShopGUI gives an owner who takes his
        // entry back.
        Main.instance.getItemData().addListing(new ShopItem2(playerName, item, getMoneyAPI(), 1, Main.instance.getMultiServerName(), amount, 0));
    }

    public boolean isStored() {
        return Main.instance.getShopData().contains(this);
    }

    // The entry as the given player sees it in the shop: its item with the shown data below it.
    public ItemStack getTexture(Player player) {
        MoneyAPI api = getMoneyAPI();
        StringTransform fill = line -> {
            line = line.replace("{price}", String.valueOf(api.getBuyMoney(amount))).replace("{seller}", playerName)
                    .replace("{currency}", api.getName()).replace("{type}", item.getType().name());
            // Main may give a whole replacement line for this player; null keeps the filled line.
            String info = Main.instance.getInfoMoneyAPI(player, line);
            return info != null ? info : line;
        };
        ItemStack shown = ItemDataLoader.show(item, "entry", fill);
        // The type lines come after the entry lines and use the same fill.
        return Main.instance.getShowType() ? ItemDataLoader.show(shown, "type", fill) : shown;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = ShopItem2.takeId(id);
    }

    public String getKey() {
        return key;
    }

    public String getPlayerName() {
        return playerName;
    }

    public ItemStack getItem() {
        // Returns a copy, so callers cannot change the listed item.
        return item.clone();
    }

    public String getMoneyApiName() {
        return moneyApiName;
    }

    public MoneyAPI getMoneyAPI() {
        if (moneyAPI == null) {
            moneyAPI = Main.instance.getMoneyAPIToPluginName(moneyApiName);
        }
        return moneyAPI;
    }

    public void setMoneyAPI(MoneyAPI moneyAPI) {
        this.moneyAPI = moneyAPI;
        this.moneyApiName = moneyAPI.getPluginName();
    }

    public int getAmount() {
        return amount;
    }
}
