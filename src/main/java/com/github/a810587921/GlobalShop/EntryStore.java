/*
 * Declares an abstract store of shop entries whose subclasses supply storage, lookup and
 * persistence, and adds one concrete helper built on the range lookup.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.ShopItem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public abstract class EntryStore
{
    public abstract boolean contains(final ShopEntry shopEntry);
    
    public abstract void add(final ShopEntry entry);

    public abstract void remove(final ShopEntry entry);

    public abstract void save();

    public abstract List<ShopEntry> getEntries();
    
    public abstract List<ShopEntry> findByKey(final String key);

    public abstract List<ShopEntry> getEntriesInRange(final int start, final int end, final String onlyPlugin);
    
    public abstract void purge();

    /**
     * Keeps the page order of getEntriesInRange and makes one ShopItem per entry from its id and
     * its texture for this player, so an empty range gives an empty list.
     */
    public List<ShopItem> getShopItems(final Player player, final int start, final int end, final String onlyPlugin)
    {
        final List<ShopEntry> rangeSet = this.getEntriesInRange(start, end, onlyPlugin);
        final List<ShopItem> result = new ArrayList<ShopItem>();
        for (final ShopEntry entry : rangeSet)
        {
            result.add(new ShopItem(entry.getId(), entry.getTexture(player)));
        }
        return result;
    }
}
