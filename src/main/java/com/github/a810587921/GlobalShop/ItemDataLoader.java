/*
 * Keeps the configured lines for each kind and builds display copies of items, adding those lines
 * below the item's own lore after a transform fills them in.
 */
package com.github.a810587921.GlobalShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

// The lines shown below an item in a window: "entry" and "type" in the shop, "record" in the item storage.
public class ItemDataLoader {
    private static HashMap<String, List<String>> lines = new HashMap<>();

    public static void load() {
        for (String kind : new String[]{"entry", "type", "record"}) {
            lines.put(kind, MessageManager.getMessageList("item." + kind, null));
        }
    }

    public static ItemStack show(ItemStack item, String kind, StringTransform transform) {
        // Works on a copy, so the stored item keeps its lore.
        ItemStack shown = item.clone();
        ItemMeta meta = shown.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // An unknown kind, or any kind before load() runs, adds no lines.
        for (String line : lines.getOrDefault(kind, new ArrayList<>())) {
            lore.add(transform.transform(line));
        }
        meta.setLore(lore);
        shown.setItemMeta(meta);
        return shown;
    }

    public static void unload() {
        lines.clear();
    }
}
