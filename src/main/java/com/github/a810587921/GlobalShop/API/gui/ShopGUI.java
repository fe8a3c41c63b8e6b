/*
 * Shows one page of up to 45 shop entries in a 54-slot window, above a bottom row of buttons, and
 * acts on each click. The page number and the currency filter are kept in the object. Each change
 * to them redraws the page through update, which also rebuilds the list that clicks read. A click
 * on an entry's slot looks the entry up again by id and key. It then either takes the clicker's
 * own entry back into his item storage, or charges him and hands the sale to ShopSellTask.
 */
package com.github.a810587921.GlobalShop.API.gui;

import com.github.a810587921.GlobalShop.API.MoneyAPI;
import com.github.a810587921.GlobalShop.API.ShopItem;
import com.github.a810587921.GlobalShop.ButtonRegistry;
import com.github.a810587921.GlobalShop.EntryStore;
import com.github.a810587921.GlobalShop.ItemGUI;
import com.github.a810587921.GlobalShop.Main;
import com.github.a810587921.GlobalShop.MessageManager;
import com.github.a810587921.GlobalShop.OwnerFilter;
import com.github.a810587921.GlobalShop.ShopEntry;
import com.github.a810587921.GlobalShop.ShopItem2;
import com.github.a810587921.GlobalShop.ShopPlayerUtil;
import com.github.a810587921.GlobalShop.ShopSellTask;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

// A player's shop window: a page of the entries, all or of one currency; another player's entry is bought, one's own taken back.
public class ShopGUI implements InventoryHolder {
    /**
     * Slots 0 to 44 hold the page, and the buttons sit in the bottom row from 45 on.
     */
    private static final int PAGE_SIZE = 45;

    /**
     * The player the window was made for: he owns a taken-back record and is the account charged
     * for a buy.
     */
    private String name;
    private Inventory inventory;
    /**
     * Zero-based, so page 2 asks for the range 90 to 135.
     */
    private int page;
    /**
     * Plugin name of the only currency shown, or null for all of them.
     */
    private String onlyPlugin;
    /**
     * Slot i shows shown.get(i), so clicks must read this same list that update drew.
     */
    private List<ShopItem> shown = new ArrayList<>();

    public ShopGUI(Player player) {
        this.name = player.getName();
        this.inventory = Bukkit.createInventory(this, 54, MessageManager.formatMessage("gui.shop.title"));
    }

    public void open(Player player) {
        // GuiListener passes a click here only while this object is what Main.getShopGUI gives for
        // the player, so it is registered before the window opens.
        Main.instance.addShopGUI(this);
        Main.instance.openShopGUI(this);
        update(player);
        player.openInventory(inventory);
    }

    public void update(Player player) {
        // Clearing first drops leftover items when the new page holds fewer entries.
        inventory.clear();
        shown = Main.instance.getShopData().getShopItems(player, page * PAGE_SIZE, (page + 1) * PAGE_SIZE, onlyPlugin);
        for (int i = 0; i < shown.size(); i++) {
            inventory.setItem(i, shown.get(i).getTexture());
        }
        ButtonRegistry.place(inventory, "previous", "money", "storage", "next");
    }

    public void click(Player player, int slot) {
        String button = ButtonRegistry.getButton(slot);
        if ("previous".equals(button) && page > 0) {
            page--;
            update(player);
        } else if ("next".equals(button) && shown.size() == PAGE_SIZE) {
            page++;
            update(player);
        } else if ("money".equals(button)) {
            nextMoney();
            update(player);
        } else if ("storage".equals(button)) {
            new ItemGUI(player).open(player);
        } else if (button == null && slot < shown.size()) {
            pick(player, shown.get(slot).getId());
        }
    }

    // Shows the entries of the next currency, and all of them after the last one.
    private void nextMoney() {
        List<MoneyAPI> moneys = Main.instance.getMoneys();
        // With onlyPlugin null no name matches and next stays 0; with currencies A and B the
        // filter goes null, A, B, null.
        int next = 0;
        for (int i = 0; i < moneys.size(); i++) {
            if (moneys.get(i).getPluginName().equals(onlyPlugin)) {
                next = i + 1;
            }
        }
        onlyPlugin = next < moneys.size() ? moneys.get(next).getPluginName() : null;
        // The old page number may not exist under the new filter.
        page = 0;
    }

    private void pick(Player player, int id) {
        EntryStore data = Main.instance.getShopData();
        List<ShopEntry> found = new ArrayList<>();
        // A sold or removed entry is no longer found by id and key, so the list stays empty.
        for (ShopEntry entry : data.getEntriesInRange(page * PAGE_SIZE, (page + 1) * PAGE_SIZE, onlyPlugin)) {
            if (entry.getId() == id) {
                found = data.findByKey(entry.getKey());
            }
        }
        // A vanished entry or a running cooldown only redraws the page.
        if (found.isEmpty() || !ShopPlayerUtil.tryStartCooldown(player)) {
            update(player);
            return;
        }
        ShopEntry entry = found.get(0);
        MoneyAPI moneyAPI = entry.getMoneyAPI();
        String shopName = Main.instance.getMultiServerName();
        // A non-empty result means the clicker owns the entry, so he takes it back instead of
        // buying it.
        if (!new OwnerFilter(player.getName()).filterByOwner(found).isEmpty()) {
            // the entry leaves the shop and its item comes back to the owner's item storage
            ShopItem2 back = new ShopItem2(name, entry.getItem(), moneyAPI, 1, shopName, entry.getAmount(), 0);
            // An entry already gone from the store gives nothing back.
            if (data.contains(entry)) {
                new RemoveTask(entry, back).run();
                Main.instance.getItemData().addListing(back);
            }
        } else {
            // The charge is getBuyMoney of the entry's amount, the same value ShopEntry.getTexture
            // shows as {price}.
            int money = moneyAPI.getBuyMoney(entry.getAmount());
            // If either call fails, the player is told and the page is not redrawn.
            if (!moneyAPI.hasMoney(name, money) || !moneyAPI.delMoney(name, money)) {
                MessageManager.sendPlayerRaw(player, "gui.no-money");
                return;
            }
            // Type 0 with the money paid, against type 1 and 0 money for an item given back.
            ShopItem2 bought = new ShopItem2(name, entry.getItem(), moneyAPI, 0, shopName, entry.getAmount(), money);
            ShopSellTask.enqueue(entry.getPlayerName(), entry, bought, moneyAPI, shopName);
            MessageManager.sendPlayerFormatted(player, "gui.bought", money, moneyAPI.getName());
        }
        update(player);
    }

    public String getName() {
        return name;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
