/*
 * Round-trips ShopEntry and ShopItem2 through the forms the stores keep them in: a YAML section,
 * and an object stream of their maps. It also checks expiry and the owner filter. Items are
 * compared with assertSameItem, which looks only at type, amount, display name and lore.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopEntryTest {
    @TempDir
    File dataFolder;
    TestServer.Gems gems = new TestServer.Gems();
    /**
     * Three diamonds named Blade with two lore lines, so the round trips must keep the meta as
     * well as type and amount.
     */
    ItemStack sword = TestServer.item(Material.DIAMOND, 3, "Blade", "sharp", "old");

    @BeforeEach
    void setUp() {
        TestServer.start(dataFolder);
    }

    static void assertSameItem(ItemStack expected, ItemStack actual) {
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getAmount(), actual.getAmount());
        assertEquals(expected.getItemMeta().getDisplayName(), actual.getItemMeta().getDisplayName());
        assertEquals(expected.getItemMeta().getLore(), actual.getItemMeta().getLore());
    }

    @Test
    void entryComesBackFromAYamlSectionAsTheFileStoreReadsIt() throws Exception {
        ShopEntry entry = new ShopEntry("Alice", sword, gems, 250);
        YamlConfiguration saved = new YamlConfiguration();
        entry.saveTo(saved.createSection("0"));
        YamlConfiguration loaded = new YamlConfiguration();
        // Saving to a string and loading into a new YamlConfiguration makes the entry read back
        // from parsed text, not from the objects that were written.
        loaded.loadFromString(saved.saveToString());

        ShopEntry read = new ShopEntry(loaded.getConfigurationSection("0"));
        assertSameItem(sword, read.getItem());
        assertEquals(entry.getId(), read.getId());
        assertEquals(entry.getKey(), read.getKey());
        assertEquals("Alice", read.getPlayerName());
        // Gems is the name the Gems currency registers in its constructor.
        assertEquals("Gems", read.getMoneyApiName());
        assertEquals(250, read.getAmount());
    }

    @Test
    void entryAndRecordComeBackThroughObjectStreamsAsTheSqlStoresReadThem() throws Exception {
        ShopEntry entry = new ShopEntry("Alice", sword, gems, 250);
        ShopEntry readEntry = new ShopEntry((HashMap<String, Object>) readBack(entry.serialize(), false));
        assertSameItem(sword, readEntry.getItem());
        assertEquals(entry.getKey(), readEntry.getKey());
        assertEquals(250, readEntry.getAmount());

        ShopItem2 record = new ShopItem2("Bob", sword, gems, 0, "lobby", 250, 275);
        // SqlItemStore.readItem refuses any class outside java.lang, java.util and java.math
        ShopItem2 readRecord = new ShopItem2((HashMap<String, Object>) readBack(record.toMap(), true));
        assertSameItem(sword, readRecord.getItem());
        assertEquals(record.getId(), readRecord.getId());
        assertEquals(record.getUniqueId(), readRecord.getUniqueId());
        assertEquals("Bob", readRecord.getOwner());
        assertEquals("Gems", readRecord.getMoneyName());
        assertEquals("lobby", readRecord.getShopName());
        assertEquals(250, readRecord.getAmount());
        assertEquals(275, readRecord.getMoney());
    }

    /**
     * Serialises the map and reads it back. With asItemData set, each class in the stream is first
     * checked by SqlItemStore's private static isItemDataClass, reached by reflection and invoked
     * with a null receiver. A refused class throws InvalidClassException, so a record map holding
     * any other class fails the test.
     */
    static Object readBack(Object map, boolean asItemData) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(map);
        Method allowed = SqlItemStore.class.getDeclaredMethod("isItemDataClass", String.class);
        allowed.setAccessible(true);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    if (asItemData && !(boolean) allowed.invoke(null, desc.getName())) {
                        throw new InvalidClassException(desc.getName());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
                return super.resolveClass(desc);
            }
        }.readObject();
    }

    @Test
    void entryExpiresAfterTheInvalidTimeAndNeverWhenItIsUnset() throws Exception {
        HashMap<String, Object> old = new ShopEntry("Alice", sword, gems, 5).serialize();
        // The stored time is set back 10 seconds. With the invalid time a new Main leaves, the
        // entry is not expired. With 5000 ms it is, because 10000 exceeds 5000, while an entry
        // made just now is not.
        old.put("time", System.currentTimeMillis() - 10_000);
        ShopEntry oldEntry = new ShopEntry(old);
        ShopEntry newEntry = new ShopEntry("Alice", sword, gems, 5);

        assertFalse(oldEntry.isExpired());
        TestServer.set(Main.instance, "invalidTime", 5_000L);
        assertTrue(oldEntry.isExpired());
        assertFalse(newEntry.isExpired());
    }

    @Test
    void ownerFilterKeepsExactlyTheOwnersEntriesInOrder() {
        ShopEntry first = new ShopEntry("Alice", sword, gems, 1);
        ShopEntry other = new ShopEntry("alice", sword, gems, 2);
        ShopEntry second = new ShopEntry("Alice", sword, gems, 3);
        List<ShopEntry> entries = List.of(first, other, second);
        // The filter is case-sensitive: it drops the alice entry, keeps Alice's two in order, and
        // leaves the input list at three entries.
        assertEquals(List.of(first, second), new OwnerFilter("Alice").filterByOwner(entries));
        assertEquals(3, entries.size());
    }
}
