/*
 * Builds each window button once as an item named and described from the language file, then hands
 * out copies for the windows to draw.
 */
package com.github.a810587921.GlobalShop;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

// The buttons the windows draw, named and described by the language file.
public class GuiButtonLoader {
    private static HashMap<String, ItemStack> buttons = new HashMap<>();

    public static void load() {
        add("previous", Material.ARROW);
        add("next", Material.ARROW);
        add("money", Material.GOLD_INGOT);
        add("storage", Material.CHEST);
    }

    private static void add(String name, Material type) {
        ItemStack button = new ItemStack(type);
        ItemMeta meta = button.getItemMeta();
        // The name and lore come from the keys button.<name> and button.<name>.lore, read only
        // when load() runs.
        meta.setDisplayName(MessageManager.getMessage("button." + name));
        meta.setLore(MessageManager.getMessageList("button." + name + ".lore", null));
        button.setItemMeta(meta);
        buttons.put(name, button);
    }

    public static ItemStack getButton(String name) {
        ItemStack button = buttons.get(name);
        // Returns a copy, so a window cannot change the stored button; an unknown name gives null.
        return button == null ? null : button.clone();
    }

    public static void unload() {
        buttons.clear();
    }
}
