/*
 * Keeps shop entries in an in-memory list that the constructor fills from a YAML file in the
 * plugin data folder, and rewrites the saved data through save after every add or remove. Lookups
 * walk the list. Identity is the entry id for indexOf, contains and remove, while findByKey
 * matches the key and getEntriesInRange filters by money API name before slicing one page. File
 * paths and a section-name suffix come from static tables. The static block must fill intTable
 * before stringTable, because every stringTable index is read from intTable.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileEntryStore extends EntryStore
{
    /**
     * This is the live list that every method shares, and its order is both the page order and the
     * order in which save writes sections.
     */
    private List<ShopEntry> entries = new ArrayList<ShopEntry>();
    private static String[] stringTable;
    /**
     * Slot 0 holds 0, the start counter, and slot 5 holds -1, the not-found result. Slot 2 holds
     * 2, the cipher mode. Slot 8 holds 7, the string table size, and slot 9 holds 8, the DES key
     * length.
     */
    private static int[] intTable;

    static
    {
        initIntTable();
        initStringTable();
    }

    @Override
    public List<ShopEntry> getEntries()
    {
        // The live list is returned, so a caller that changes it bypasses save until the next add
        // or remove.
        return this.entries;
    }

    @Override
    public List<ShopEntry> getEntriesInRange(final int start, final int end, final String onlyPlugin)
    {
        final ArrayList<ShopEntry> result = new ArrayList<ShopEntry>();
        // A shallow copy is sliced, and when a plugin filter is given it is replaced by a new list
        // holding only entries whose money API name matches exactly.
        ArrayList<ShopEntry> temp = (ArrayList<ShopEntry>)((ArrayList<ShopEntry>)this.entries).clone();
        if (onlyPlugin != null)
        {
            temp = new ArrayList<ShopEntry>();
            for (final ShopEntry entry : this.entries)
            {
                if (entry.getMoneyApiName().equals(onlyPlugin))
                {
                    temp.add(entry);
                }
            }
        }
        // This slices the half-open range [start, end). With five entries, start 3 and end 10 give
        // entries 3 and 4. A start at or past the size, or an end not above start, gives an empty
        // list, and start must not be negative.
        if (start < temp.size())
        {
            int n = start;
            while (n < end && n < temp.size())
            {
                result.add(temp.get(n++));
            }
        }
        return result;
    }

    @Override
    public void purge()
    {
        this.removeExpired();
    }

    @Override
    public void save()
    {
        if (this.entries.size() > 0)
        {
            final File file = new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[0]]) + File.separator + ResourceCopier.decodeString(stringTable[intTable[1]]));
            final FileConfiguration saveYaml = new YamlConfiguration();
            // Sections are numbered from 0 in list order. Each key is the counter followed by the
            // third table string, which is not decoded.
            int n = intTable[0];
            for (final ShopEntry entry : this.entries)
            {
                final ConfigurationSection section = saveYaml.createSection(n++ + stringTable[intTable[2]]);
                entry.saveTo(section);
            }
            try
            {
                // Write failures are only printed, and callers get no signal.
                saveYaml.save(file);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            final File file = new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[3]]) + File.separator + ResourceCopier.decodeString(stringTable[intTable[4]]));
            // If deleting fails now, deletion is scheduled for JVM exit.
            if (file.exists() && !file.delete())
            {
                file.deleteOnExit();
            }
        }
    }

    // Handles one expired entry, then starts over with the remaining entries.
    public void removeExpired()
    {
        // The iterator is abandoned before expire runs, so expire may change the list without
        // disturbing this loop.
        ShopEntry expiredEntry = null;
        final Iterator<ShopEntry> iterator = this.getEntries().iterator();
        while (iterator.hasNext())
        {
            final ShopEntry entry = iterator.next();
            if (entry.isExpired())
            {
                expiredEntry = entry;
                break;
            }
        }
        if (expiredEntry != null)
        {
            expiredEntry.expire();
            // Each expired entry adds one stack frame. The recursion ends only when no entry
            // reports isExpired, so expire must leave the entry no longer found as expired.
            this.removeExpired();
        }
    }

    public int indexOf(final ShopEntry entry)
    {
        // This is a linear search by id from 0 that returns -1 when nothing matches, so only the
        // first of several entries sharing an id is found.
        int i = intTable[0];
        for (final ShopEntry stored : this.entries)
        {
            if (stored.getId().equals(entry.getId()))
            {
                return i;
            }
            ++i;
        }
        return intTable[5];
    }

    @Override
    public List<ShopEntry> findByKey(final String key)
    {
        final ArrayList<ShopEntry> result = new ArrayList<ShopEntry>();
        for (final ShopEntry entry : this.entries)
        {
            if (entry.getKey().equals(key))
            {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public boolean contains(final ShopEntry entry)
    {
        return this.indexOf(entry) != intTable[5];
    }

    @Override
    public void add(final ShopEntry entry)
    {
        // There is no duplicate check, so an entry whose id is already stored is kept twice.
        this.entries.add(entry);
        this.save();
    }

    @Override
    public void remove(final ShopEntry entry)
    {
        // Only the first entry with that id is removed, and save still runs when nothing matched.
        final int index = this.indexOf(entry);
        if (index != intTable[5])
        {
            this.entries.remove(index);
        }
        this.save();
    }

    public FileEntryStore()
    {
        final File file = new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[6]]) + File.separator + ResourceCopier.decodeString(stringTable[intTable[7]]));
        if (file.exists())
        {
            final FileConfiguration storedYaml = YamlConfiguration.loadConfiguration(file);
            // Passing false reads only top-level keys, one per saved entry.
            for (final String key : storedYaml.getKeys(intTable[0] != 0))
            {
                final ConfigurationSection section = storedYaml.getConfigurationSection(key);
                final ShopEntry entry = new ShopEntry(section);
                // The plugin-name lookup is tried first and the name lookup second, and
                // setMoneyAPI is called only when the second lookup succeeds.
                MoneyAPI moneyAPI = Main.instance.getMoneyAPIToPluginName(entry.getMoneyApiName());
                if (moneyAPI == null)
                {
                    moneyAPI = Main.instance.getMoneyAPI(entry.getMoneyApiName());
                    if (moneyAPI != null)
                    {
                        entry.setMoneyAPI(moneyAPI);
                    }
                }
                // Entries whose money API resolves neither way are dropped, so the next save does
                // not write them back.
                if (moneyAPI != null)
                {
                    this.entries.add(entry);
                }
            }
        }
    }

    private static void initStringTable() {
        stringTable = new String[intTable[8]];
        stringTable[intTable[0]] = decryptAes("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptAes("", "");
        stringTable[intTable[3]] = decryptDes("", "");
        stringTable[intTable[4]] = decryptDes("", "");

        stringTable[intTable[6]] = decryptDefault("", "");
        stringTable[intTable[7]] = decryptDes("", "");
    }

    /**
     * Each cipher helper hashes the secret into a key, Base64-decodes the input, decrypts in mode
     * 2 (Cipher.DECRYPT_MODE) and reads the result as UTF-8. Any exception is printed and null is
     * returned, and decodeString then throws a NullPointerException on that slot.
     */
    private static String decryptAes(String cipherText, final String secret) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
            final Cipher instance = Cipher.getInstance("AES");
            instance.init(intTable[2], secretKey);
            final byte[] bytes = instance.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            cipherText = new String(bytes, StandardCharsets.UTF_8);
            return cipherText;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDefault(String cipherText, final String secret) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intTable[2], secretKey);
            final byte[] bytes = instance.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            cipherText = new String(bytes, StandardCharsets.UTF_8);
            return cipherText;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String cipherText, final String secret) {
        try {
            // The digest is truncated or zero-padded to the 8 bytes that DES needs.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intTable[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(intTable[2], secretKey);
            final byte[] bytes = instance.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            cipherText = new String(bytes, StandardCharsets.UTF_8);
            return cipherText;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        intTable = new int[10];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = -1;
        intTable[6] = 5;
        intTable[7] = 6;
        intTable[8] = 7;
        intTable[9] = 8;
    }
}
