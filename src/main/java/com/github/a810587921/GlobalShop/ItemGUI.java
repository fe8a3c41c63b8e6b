/*
 * Shows one page of up to 45 records from the player's item storage in a 54-slot window, with
 * previous and next buttons below. Each record is drawn with the record lines filled in. update
 * redraws the page and rebuilds the list that clicks read. A click on a record's slot removes the
 * record from the storage and puts its item in the player's inventory.
 */
package com.github.a810587921.GlobalShop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

// A player's item storage window: his records, a page at a time; taking one puts its item in his inventory.
public class ItemGUI implements InventoryHolder {
    private static final int PAGE_SIZE = 45;

    private String playerName;
    private Inventory inventory;
    private int page;
    /**
     * Slot i shows shown.get(i), the list clicks read.
     */
    private List<ShopItem2> shown = new ArrayList<>();

    public ItemGUI(Player player) {
        this.playerName = player.getName();
        this.inventory = Bukkit.createInventory(this, 54, MessageManager.formatMessage("gui.items.title"));
    }

    public void open(Player player) {
        Main.instance.addItemGUI(this);
        Main.instance.openItemGUI(this);
        update(player);
        player.openInventory(inventory);
    }

    public void update(Player player) {
        inventory.clear();
        shown = Main.instance.getItemData().getPage(player, page * PAGE_SIZE, (page + 1) * PAGE_SIZE);
        for (int i = 0; i < shown.size(); i++) {
            ShopItem2 record = shown.get(i);
            // {price} is the record's amount and {money} what was paid; a record with no currency
            // shows the text null.
            inventory.setItem(i, ItemDataLoader.show(record.getItem(), "record", line -> line
                    .replace("{price}", String.valueOf(record.getAmount())).replace("{money}", String.valueOf(record.getMoney()))
                    .replace("{currency}", String.valueOf(record.getMoneyName())).replace("{shop}", String.valueOf(record.getShopName()))));
        }
        ButtonRegistry.place(inventory, "previous", "next");
    }

    public void click(Player player, int slot) {
        String button = ButtonRegistry.getButton(slot);
        if ("previous".equals(button) && page > 0) {
            page--;
            update(player);
        } else if ("next".equals(button) && shown.size() == PAGE_SIZE) {
            page++;
            update(player);
        } else if (button == null && slot < shown.size()) {
            take(player, shown.get(slot));
        }
    }

    private void take(Player player, ShopItem2 record) {
        // With no empty slot the record stays and nothing is given.
        if (player.getInventory().firstEmpty() == -1) {
            MessageManager.sendPlayerRaw(player, "gui.inventory-full");
            return;
        }
        // The record leaves the storage before its item is added, and the redraw then shows the
        // page without it.
        Main.instance.getItemData().removeListing(record);
        player.getInventory().addItem(record.getItem());
        update(player);
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
