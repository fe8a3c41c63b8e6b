/*
 * Builds the test fixture. start makes a StandInServer, registers it with Bukkit and sets up a new
 * Main as Main.instance. The other helpers fill fields by reflection, make objects without running
 * their constructors, and fake a JDBC connection, messages, items, a console sender and a
 * currency. Each test's setup calls start first, so every test gets a new server and Main.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

import server.StandInServer;

// Sets up what onEnable would, behind the hidden strings: the stand-in server, Main.instance and its fields.
class TestServer {
    static StandInServer start(File dataFolder) {
        StandInServer server = new StandInServer(Logger.getLogger("test"));
        Bukkit.setServer(server);
        Main main = new Main();
        main.init(server, "GlobalShop", dataFolder, Main.class.getClassLoader(), List.of());
        Main.instance = main;
        return server;
    }

    /**
     * A Class target gets a static field set with a null receiver. Otherwise the field must be
     * declared on the object's own runtime class, because getDeclaredField does not search
     * superclasses.
     */
    static void set(Object target, String field, Object value) throws Exception {
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    // The file store as onEnable would make it, allocated past its constructor, which reads hidden file names.
    static FileEntryStore entryStore(ArrayList<ShopEntry> entries) throws Exception {
        FileEntryStore store = allocate(FileEntryStore.class);
        set(store, "entries", entries);
        return store;
    }

    // An object allocated past its constructor, for classes whose constructors read hidden names.
    static <T> T allocate(Class<T> type) throws Exception {
        // sun.misc.Unsafe.allocateInstance makes the object without running any constructor or
        // field initialiser, so every field starts as null, zero or false until set.
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafe.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        return type.cast(unsafe.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), type));
    }

    // A database connection on which every query, whatever its hidden text, returns the rows (id, stored bytes).
    static Connection database(List<byte[]> rows) {
        // Only prepareStatement and its executeQuery answer. Every other call gets null, or a
        // primitive default through proxy, and each query gets a new cursor over the live rows
        // list.
        return proxy(Connection.class, (name, args) -> !name.equals("prepareStatement") ? null
                : proxy(PreparedStatement.class, (name2, args2) -> !name2.equals("executeQuery") ? null : resultSet(rows)));
    }

    static ResultSet resultSet(List<byte[]> rows) {
        // The cursor starts before the first row, and next moves it on while rows remain. getBytes
        // returns the current row whatever column is asked for, and getInt gives its position plus
        // one, so rows have ids 1, 2 and so on.
        int[] row = {-1};
        return proxy(ResultSet.class, (name, args) -> switch (name) {
            case "next" -> ++row[0] < rows.size();
            case "getBytes" -> rows.get(row[0]);
            case "getInt" -> row[0] + 1;
            default -> null;
        });
    }

    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Object value = answer.apply(method.getName(), args);
            // A proxy may not return null for a primitive return type, so null becomes false for
            // boolean and 0 for any other primitive.
            return value != null || !method.getReturnType().isPrimitive() ? value : method.getReturnType() == boolean.class ? false : 0;
        }));
    }

    // A map as the MySQL stores keep it in a row.
    static byte[] stored(Map<String, Object> map) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written with a plain ObjectOutputStream, the form the tests have the MySQL stores read.
        new ObjectOutputStream(bytes).writeObject(map);
        return bytes.toByteArray();
    }

    // A message of the plugin's own (not hidden) keys, as a language file would hold it.
    static void message(String key, String text) throws Exception {
        // Writes into MessageManager's static messages map, which must already be mutable.
        Field f = MessageManager.class.getDeclaredField("messages");
        f.setAccessible(true);
        ((Map<String, String>) f.get(null)).put(key, text);
    }

    static ItemStack item(Material type, int amount, String name, String... lore) {
        ItemStack item = new ItemStack(type, amount);
        var meta = item.getItemMeta();
        meta.setDisplayName(name);
        // With no lore arguments the lore is null, not an empty list.
        meta.setLore(lore.length == 0 ? null : List.of(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A sender that is not a Player: it records each message in order and has every permission.
     */
    static class Sender implements CommandSender {
        final List<String> messages = new ArrayList<>();

        public void sendMessage(String message) {
            messages.add(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    }

    // A currency as an add-on jar would hand it in.
    static class Gems extends MoneyAPI {
        final Map<String, Integer> balances = new HashMap<>();

        Gems() {
            // Registers the currency under the name Gems, which entries read back as their
            // currency name.
            initToMain("Gems", new File("gems"));
        }

        public void init() {
        }

        public boolean hasEnable() {
            return true;
        }

        public int getMoney(String playerName) {
            return balances.getOrDefault(playerName, 0);
        }

        public boolean setMoney(String playerName, int value) {
            balances.put(playerName, value);
            return true;
        }

        public boolean hasMoney(String playerName, int value) {
            return getMoney(playerName) >= value;
        }

        public boolean addMoney(String playerName, int value) {
            return setMoney(playerName, getMoney(playerName) + value);
        }

        public boolean delMoney(String playerName, int value) {
            // When the balance is below value, returns false and changes nothing. Unknown players
            // count as 0.
            return hasMoney(playerName, value) && setMoney(playerName, getMoney(playerName) - value);
        }

        public ItemStack getTexture() {
            return new ItemStack(Material.EMERALD);
        }

        public void disable() {
        }
    }
}
