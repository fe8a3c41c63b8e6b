// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final ItemStack[] armor = new ItemStack[4];
    /**
     * The held slot stays at the first slot, unlike Bukkit, where it follows the player's selected
     * hotbar slot from 0 to 8.
     */
    private final int heldSlot = 0;

    public StandInPlayerInventory(InventoryHolder holder) {
        super(holder, 36, "Player");
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public void setItemInHand(ItemStack item) {
        setItemInMainHand(item);
    }

    @Override
    public synchronized ItemStack[] getArmorContents() {
        ItemStack[] copy = new ItemStack[armor.length];
        for (int i = 0; i < armor.length; i++) {
            copy[i] = isEmpty(armor[i]) ? null : armor[i];
        }
        return copy;
    }

    @Override
    public synchronized void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < armor.length; i++) {
            armor[i] = i < items.length ? stored(items[i]) : null;
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
    }
}
