/*
 * Abstract contract for shop listing storage: adding and removing listings, reading them all, per
 * player or by page, plus reset and clean-up hooks.
 */
package com.github.a810587921.GlobalShop;

import java.util.List;

import org.bukkit.entity.Player;

public abstract class ShopStorageBase {
   public abstract void addListing(ShopItem2 listing);

   public abstract void removeListing(ShopItem2 listing);

   public abstract List<ShopItem2> getListings();

   public abstract List<ShopItem2> getPage(Player player, int fromIndex, int toIndex);

   public abstract List<ShopItem2> getPlayerListings(Player player);

   public abstract void reset();

   public abstract void cleanUp();
}
