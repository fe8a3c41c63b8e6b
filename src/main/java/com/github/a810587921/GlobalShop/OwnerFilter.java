/*
 * Returns a new list of the given entries whose player name exactly equals the owner set at
 * construction, keeping their input order and leaving the input list unchanged.
 */
package com.github.a810587921.GlobalShop;

import java.util.ArrayList;
import java.util.List;

public class OwnerFilter {
    private String owner;

    public OwnerFilter(String owner) {
        this.owner = owner;
    }

    public List<ShopEntry> filterByOwner(List<ShopEntry> entries) {
        List<ShopEntry> filteredEntries = new ArrayList<>();
        for (ShopEntry entry : entries) {
            if (entry.getPlayerName().equals(owner)) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }
}
