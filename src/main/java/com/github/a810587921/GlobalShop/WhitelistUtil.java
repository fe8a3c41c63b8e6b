package com.github.a810587921.GlobalShop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

// The item types that may be put up in the shop.
public class WhitelistUtil {
    private static List<String> whitelist = new ArrayList<>();

    public static void setWhitelist(List<String> list) {
        whitelist = list;
    }

    public static boolean isAllowed(ItemStack item) {
        for (String type : whitelist) {
            if (type.equalsIgnoreCase(item.getType().name())) {
                return true;
            }
        }
        return false;
    }
}
