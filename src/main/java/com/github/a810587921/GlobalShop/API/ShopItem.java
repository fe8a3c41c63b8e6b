/*
 * Immutable pair of a numeric id and the ItemStack shown as its icon, with a constructor whose
 * parameter names are exposed through java.beans.
 */
package com.github.a810587921.GlobalShop.API;

import java.beans.ConstructorProperties;

import org.bukkit.inventory.ItemStack;

public class ShopItem {
    private int id;
    private ItemStack texture;

    public ItemStack getTexture() {
        return texture;
    }

    public int getId() {
        return id;
    }

    /**
     * Exposes the parameter names to java.beans tooling so that it can map the properties to this
     * constructor.
     */
    @ConstructorProperties({"id","texture"})
    public ShopItem(int id, ItemStack texture) {
        this.id = id;
        this.texture = texture;
    }
}
