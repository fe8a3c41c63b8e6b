/*
 * Maps button names to bottom-row slots of a 54-slot window and draws the named buttons there,
 * with icons from GuiButtonLoader.
 */
package com.github.a810587921.GlobalShop;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;

// The slots of the buttons in the bottom row of a window; the rows above hold its page.
public class ButtonRegistry {
    private static HashMap<String, Integer> slots = new HashMap<>();

    /**
     * Until this runs the map is empty, so getButton gives null for every slot and place draws
     * nothing.
     */
    public static void init() {
        slots.put("previous", 45);
        slots.put("money", 47);
        slots.put("storage", 49);
        slots.put("next", 53);
    }

    /**
     * Finds the name by scanning the map; a slot with no button gives null.
     */
    public static String getButton(int slot) {
        for (Map.Entry<String, Integer> entry : slots.entrySet()) {
            if (entry.getValue() == slot) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static void place(Inventory inventory, String... names) {
        for (String name : names) {
            Integer slot = slots.get(name);
            if (slot != null) {
                inventory.setItem(slot, GuiButtonLoader.getButton(name));
            }
        }
    }

    public static void unload() {
        slots.clear();
    }
}
