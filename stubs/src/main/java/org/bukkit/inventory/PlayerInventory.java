// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    ItemStack getItemInHand();

    void setItemInMainHand(ItemStack item);

    void setItemInHand(ItemStack item);

    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);
}
