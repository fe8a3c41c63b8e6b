/*
 * Holds one record of a player's item storage, and reads and writes it as a map of plain values.
 * Its static counter gives ids to both records and ShopEntry listings. Every id read from a map
 * pushes the counter past it. The item is stored as type, count, name and lore through putItem and
 * readItem, which ShopEntry uses too.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A record in a player's item storage: an item he bought or got back, with the currency, the
 * shop (server) name, the price and the money paid.
 */
public class ShopItem2 {
    /**
     * Shared by every record and entry, and only touched inside the synchronized methods.
     */
    private static int nextId = 1;

    private Integer id;
    private UUID uniqueId;
    private String owner;
    private ItemStack item;
    private String moneyName;
    /**
     * 1 for an item given back from the shop and 0 for one bought, as the callers in this code set
     * it.
     */
    private int type;
    private String shopName;
    /**
     * The price the item was listed at, while money is what was paid for it, 0 when the item was
     * given back.
     */
    private int amount;
    private int money;
    private long time;

    public ShopItem2(String owner, ItemStack item, MoneyAPI moneyAPI, int type, String shopName, int amount, int money) {
        this.id = newId();
        this.uniqueId = UUID.randomUUID();
        this.owner = owner;
        this.item = item.clone();
        // A null currency is kept as a null name.
        this.moneyName = moneyAPI == null ? null : moneyAPI.getPluginName();
        this.type = type;
        this.shopName = shopName;
        this.amount = amount;
        this.money = money;
        this.time = System.currentTimeMillis();
    }

    public ShopItem2(HashMap<String, Object> map) {
        this.id = takeId(((Number) map.get("id")).intValue());
        this.uniqueId = UUID.fromString((String) map.get("uuid"));
        this.owner = (String) map.get("owner");
        this.item = readItem(map);
        this.moneyName = (String) map.get("money-api");
        this.type = ((Number) map.get("type")).intValue();
        this.shopName = (String) map.get("shop");
        this.amount = ((Number) map.get("amount")).intValue();
        this.money = ((Number) map.get("money")).intValue();
        this.time = ((Number) map.get("time")).longValue();
    }

    // Every id made or read raises the next one, so a new id stays unique within a store.
    // Entries and records draw their ids from this one counter.
    static synchronized int newId() {
        return nextId++;
    }

    static synchronized int takeId(int id) {
        // Reading id 40 while nextId is 10 makes it 41; reading 5 leaves it at 10.
        nextId = Math.max(nextId, id + 1);
        return id;
    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("uuid", uniqueId.toString());
        map.put("owner", owner);
        putItem(map, item);
        map.put("money-api", moneyName);
        map.put("type", type);
        map.put("shop", shopName);
        map.put("amount", amount);
        map.put("money", money);
        map.put("time", time);
        return map;
    }

    // The item as java.lang and java.util values: its type, count, name and lore.
    static void putItem(Map<String, Object> map, ItemStack item) {
        map.put("material", item.getType().name());
        map.put("count", item.getAmount());
        ItemMeta meta = item.getItemMeta();
        // An absent name or lore is stored as null and read back as null, so the item again has
        // none.
        map.put("name", meta.hasDisplayName() ? meta.getDisplayName() : null);
        map.put("lore", meta.hasLore() ? new ArrayList<>(meta.getLore()) : null);
    }

    static ItemStack readItem(Map<String, Object> map) {
        // A material name that Material does not know makes valueOf throw
        // IllegalArgumentException.
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("material")), ((Number) map.get("count")).intValue());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName((String) map.get("name"));
        meta.setLore((List<String>) map.get("lore"));
        item.setItemMeta(meta);
        return item;
    }

    public boolean isExpired() {
        long invalidItem = Main.instance.getInvalidItem();
        // A zero or negative setting turns expiry off; otherwise it is an age in milliseconds.
        return invalidItem > 0 && System.currentTimeMillis() - time > invalidItem;
    }

    public void expire() {
        Main.instance.getItemData().removeListing(this);
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = takeId(id);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getOwner() {
        return owner;
    }

    public ItemStack getItem() {
        return item.clone();
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyAPI(MoneyAPI moneyAPI) {
        // Only the name is kept, so the record follows whatever currency has that plugin name.
        this.moneyName = moneyAPI.getPluginName();
    }

    public String getShopName() {
        return shopName;
    }

    public int getAmount() {
        return amount;
    }

    public int getMoney() {
        return money;
    }
}
