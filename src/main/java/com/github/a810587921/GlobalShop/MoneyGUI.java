/*
 * Lets a player pick the currency for selling his held item, from the currencies he has permission
 * for that accept the item. The icons fill the window from slot 0. A click on an icon closes the
 * window and lists the item, but only if the same item is still in hand and the sell event is not
 * cancelled.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

// Picking the currency for the item a player sells: one icon a currency he may sell that item for.
public class MoneyGUI implements InventoryHolder {
    private String playerName;
    /**
     * The copy of the held item taken when selling began; sell compares the hand against it.
     */
    private ItemStack item;
    private int price;
    private Inventory inventory;
    private List<MoneyAPI> shown = new ArrayList<>();

    public MoneyGUI(Player player, ItemStack item, int price) {
        this.playerName = player.getName();
        this.item = item;
        this.price = price;
        for (MoneyAPI moneyAPI : Main.instance.getMoneys()) {
            if (player.hasPermission(moneyAPI.getPermission()) && moneyAPI.hasSell(item)) {
                shown.add(moneyAPI);
            }
        }
        // Rounds the icon count up to whole rows of 9, with one row at least: 0 icons give 9
        // slots, 10 give 18.
        this.inventory = Bukkit.createInventory(this, Math.max(9, (shown.size() + 8) / 9 * 9), MessageManager.formatMessage("gui.money.title"));
        for (int i = 0; i < shown.size(); i++) {
            MoneyAPI moneyAPI = shown.get(i);
            ItemStack icon = moneyAPI.getTexture().clone();
            ItemMeta meta = icon.getItemMeta();
            // The lore comes from the numbered gui.money.icon lines, with the currency's name and
            // description filled in.
            meta.setLore(MessageManager.getNumberedMessages("gui.money.icon", new StringTransform[]{line -> line
                    .replace("{currency}", moneyAPI.getName()).replace("{description}", moneyAPI.getDescription())}));
            icon.setItemMeta(meta);
            inventory.setItem(i, icon);
        }
    }

    public void open(Player player) {
        Main.instance.addMoneyGUI(this);
        Main.instance.openMoneyGUI(this);
        player.openInventory(inventory);
    }

    public void click(Player player, int slot) {
        // Slots after the last icon do nothing.
        if (slot >= shown.size()) {
            return;
        }
        player.closeInventory();
        sell(player, shown.get(slot));
    }

    // Puts the item in hand up for the price in the picked currency, unless a listener cancels the sale.
    public void sell(Player player, MoneyAPI moneyAPI) {
        // the item must still be in hand, so what is listed is what leaves the hand
        if (!item.equals(ShopPlayerUtil.getHeldItem(player))) {
            MessageManager.sendPlayerRaw(player, "sell.no-item");
            return;
        }
        // A true result stops the sale with the cancelled message, and the hand keeps the item.
        if (ShopPlayerUtil.fireSellEvent(player, item, moneyAPI, price)) {
            MessageManager.sendPlayerRaw(player, "sell.cancelled");
            return;
        }
        // The hand is emptied before the entry is stored.
        ShopPlayerUtil.setHeldItem(player, null);
        Main.instance.getShopData().add(new ShopEntry(player.getName(), item, moneyAPI, price));
        MessageManager.sendPlayerFormatted(player, "sell.listed", price, moneyAPI.getName());
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
