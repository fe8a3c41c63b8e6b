// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import java.util.HashMap;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    /**
     * Every item type stacks to 64 here, unlike Bukkit, which also caps a stack by the item type's
     * own maximum, such as 16 or 1.
     */
    static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    static ItemStack stored(ItemStack item) {
        return isEmpty(item) ? null : item.clone();
    }

    static boolean similar(ItemStack a, ItemStack b) {
        return a.getType() == b.getType() && a.hasItemMeta() == b.hasItemMeta()
                && (!a.hasItemMeta() || Objects.equals(a.getItemMeta(), b.getItemMeta()));
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        if (isEmpty(slots[index])) {
            slots[index] = null;
        }
        return slots[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        slots[index] = stored(item);
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        // A null element fails here with a NullPointerException, while Bukkit rejects null items
        // with an IllegalArgumentException.
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.getAmount() < MAX_STACK && similar(present, item)) {
                    int moved = Math.min(remaining, MAX_STACK - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            while (remaining > 0) {
                int slot = firstEmpty();
                if (slot == -1) {
                    break;
                }
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(remaining, MAX_STACK));
                slots[slot] = placed;
                remaining -= placed.getAmount();
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public synchronized int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized void clear() {
        java.util.Arrays.fill(slots, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title=" + title + ", size=" + slots.length + "}";
    }
}
