/*
 * Keeps shop listings in an in-memory list backed by one serialized map file per listing in the
 * plugin's data folder. Construction reads every matching file in one folder and rebuilds a
 * listing from each map. addListing appends a listing and writes its file; removeListing deletes
 * the file and drops the list entry. Per-player views and pages are filtered copies of the shared
 * list, while getListings hands out the list itself. Folder and file names come from a static
 * string table, which is built after the integer table when the class loads.
 */
package com.github.a810587921.GlobalShop;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class ShopStorage extends ShopStorageBase {
   /**
    * Decoded name fragments, filled by initStringTable at class load; every slot is picked through
    * intTable.
    */
   private static String[] stringTable;
   private static int[] intTable;
   /**
    * Shared store that every query and removal works on; getListings returns this object directly,
    * so callers' changes affect it.
    */
   private List<ShopItem2> listings = new ArrayList<>();

   public ShopStorage() {
      // Loading happens only when the data folder contains the entry named by string table slot 2;
      // otherwise the store starts empty.
      if ((new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[3]]))).exists()) {
         // only the files whose names end with the decoded suffix are loaded
         File[] files = (new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[3]]))).listFiles(new FileFilter() {
            // The filter has its own tables, which shadow the outer ones inside this class, so
            // index 0 here means 0 and not the outer -1.
            private static String[] stringTable;
            private static int[] intTable;

            static {
               // The integer table must exist first because initStringTable sizes its array and
               // picks its slot from it.
               initIntTable();
               initStringTable();
            }

            @Override
            public boolean accept(File file) {
               // Only the name is checked, so a directory with a matching suffix also passes and
               // then fails to open below.
               return file.getName().endsWith(ResourceCopier.decodeString(stringTable[intTable[0]]));
            }

            private static void initStringTable() {
               stringTable = new String[intTable[1]];
               stringTable[intTable[0]] = decryptAes("dp34ATy122HHxsLgfEKpGA==", "ugfOi");
            }

            private static String decryptAes(String encryptedData, String key) {
               try {
                  // Hashing the key string with SHA-256 gives a 32-byte AES key; any failure is
                  // printed and yields null.
                  SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
                  Cipher cipher = Cipher.getInstance("AES");
                  cipher.init(intTable[2], secretKeySpec);
                  byte[] decodedData = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
                  byte[] decryptedData = cipher.doFinal(decodedData);
                  return new String(decryptedData, StandardCharsets.UTF_8);
               } catch (Exception e) {
                  e.printStackTrace();
                  return null;
               }
            }

            // holds 0, 1 and 2 (the decrypt mode)
            private static void initIntTable() {
               intTable = new int[3];
               // Both operands of & come to 78, and the right one is then inverted by ^ -1, so the
               // result is 78 & ~78.
               intTable[0] = ((0xa8 ^ 0x8f) << (" ".length() << " ".length()) ^ 169 + 176 - 292 + 134) << " ".length() & ((118 + 186 - 200 + 85 ^ (0x11 ^ 0x5c) << " ".length()) << " ".length() ^ -" ".length());
               intTable[1] = " ".length();
               intTable[2] = " ".length() << " ".length();
            }
         });
         int count = files.length;

         // This loop uses the outer table, so it starts at 0 and visits every file. A file that
         // fails to read or convert is printed and skipped, and the rest still load.
         for(int index = intTable[1]; index < count; ++index) {
            File file = files[index];
            ObjectInputStream stream = null;

            try {
               stream = new ObjectInputStream(new FileInputStream(file));
               // Each file holds one HashMap that addListing wrote through toMap, and the listing
               // is rebuilt from it.
               HashMap data = (HashMap)stream.readObject();
               this.listings.add(new ShopItem2(data));
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               // Closing in finally releases the file handle even when readObject or the ShopItem2
               // constructor throws.
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

            }
         }
      }

   }

   @Override
   public void addListing(ShopItem2 listing) {
      // The listing joins the list before any disk work, so it stays listed even if the write
      // below fails.
      this.listings.add(listing);
      // The path is the listing id framed by string table slots 3 and 4.
      File file = new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[4]]) + listing.getId().toString() + ResourceCopier.decodeString(stringTable[intTable[5]]));
      if (!file.exists()) {
         // Creating missing parent folders lets the first listing be saved before its folder
         // exists.
         if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
         }

         try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file))) {
            stream.writeObject(listing.toMap());
            stream.flush();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public List<ShopItem2> getListings() {
      return this.listings;
   }

   @Override
   public List<ShopItem2> getPage(Player player, int fromIndex, int toIndex) {
      // With seven listings for the player, fromIndex 5 and toIndex 10 yield items 5 and 6. The
      // loop stops when index reaches the list size, even though position has not reached toIndex.
      int index = fromIndex;
      List<ShopItem2> page = new ArrayList<>();
      List<ShopItem2> playerListings = this.getPlayerListings(player);
      // A start at or past the end gives an empty page instead of an index exception.
      if (index >= playerListings.size()) {
         return page;
      } else {
         for(int position = index; position < toIndex && index < playerListings.size(); ++position) {
            page.add(playerListings.get(index++));
         }

         return page;
      }
   }

   @Override
   public List<ShopItem2> getPlayerListings(Player player) {
      // Owners are matched with equals against player.getName(), so the match is exact and
      // case-sensitive, and the result keeps the shared list's order.
      List<ShopItem2> result = new ArrayList<>();
      Iterator<ShopItem2> iterator = this.listings.iterator();

      while(iterator.hasNext()) {
         ShopItem2 listing = iterator.next();
         if (listing.getOwner().equals(player.getName())) {
            result.add(listing);
         }
      }

      return result;
   }

   /**
    * Matches by id rather than by reference, so another object with the same id is found; returns
    * the 0-based position, or intTable[0] (-1) if no id matches.
    */
   public int indexOfListing(ShopItem2 item) {
      int index = intTable[1];
      for(ShopItem2 listing : this.listings) {
         if (listing.getId().equals(item.getId())) {
            return index;
         }

         ++index;
      }

      return intTable[0];
   }

   /**
    * Leaves the loop before calling expire(), so the iterator is no longer in use when expire()
    * runs, and then scans again from the start. The recursion ends once a scan finds no listing
    * whose isExpired() is true, and each expiry adds one call level.
    */
   public void removeExpiredListings() {
      ShopItem2 expired = null;
      Iterator<ShopItem2> iterator = this.getListings().iterator();

      while(iterator.hasNext()) {
         ShopItem2 listing = iterator.next();
         if (listing.isExpired()) {
            expired = listing;
            break;
         }
      }

      if (expired != null) {
         expired.expire();
         this.removeExpiredListings();
      }

   }

   @Override
   public void removeListing(ShopItem2 item) {
      int index;
      // An item whose id is not stored gets -1 here, so neither the list nor any file is touched.
      if ((index = this.indexOfListing(item)) != intTable[0]) {
         File file;
         // The path is the id framed by string table slots 0 and 1. If delete returns false, the
         // file is marked for deletion when the JVM exits.
         if ((file = new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(stringTable[intTable[1]]) + item.getId().toString() + ResourceCopier.decodeString(stringTable[intTable[2]]))).exists() && !file.delete()) {
            file.deleteOnExit();
         }

         // index is an int, so this removes by position; that is why the id lookup comes first.
         this.listings.remove(index);
      }

   }

   @Override
   public void cleanUp() {
      // Clean-up consists only of the expiry pass.
      this.removeExpiredListings();
   }

   /**
    * Does nothing in this storage; listings and files are kept.
    */
   @Override
   public void reset() {
   }

   private static void initStringTable() {
      // Five slots, 0 to 4; each holds one helper's result, which is null if that helper failed.
      stringTable = new String[intTable[6]];
      stringTable[intTable[1]] = decryptAes("1YrE+4A1C6RDxBV/bnDDxg==", "RdrxQ");
      stringTable[intTable[2]] = decryptDes("/4853+VB6W8=", "wyaEm");
      stringTable[intTable[3]] = decryptBlowfish("B9UKOTzTf/0UhmpKI0mxlw==", "NOWit");
      stringTable[intTable[4]] = decryptBlowfish("J/7iySrQMHb/3MXWCLPW9g==", "yPtcq");
      stringTable[intTable[5]] = decodeXor("JXlAFR8=", "BalqZ");
   }

   /**
    * MD5 of the key string gives a 16-byte Blowfish key; the Base64-decoded data is then run
    * through the cipher in the mode held in intTable[3].
    */
   private static String decryptBlowfish(String encryptedValue, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
         Cipher cipher;
         (cipher = Cipher.getInstance("Blowfish")).init(intTable[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes, then XORs each character with the key characters in turn, wrapping around.
    * With a five-character key, character 6 uses key character 1 because 6 % 5 is 1.
    */
   private static String decodeXor(String s, String k) {
      s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = k.toCharArray();
      int keyIndex = intTable[1];
      char[] chars;
      int length = (chars = s.toCharArray()).length;

      for(int index = intTable[1]; index < length; ++index) {
         char c = chars[index];
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return builder.toString();
   }

   /**
    * SHA-256 of the key string gives a 32-byte AES key; errors are printed and null is returned.
    */
   private static String decryptAes(String data, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
         Cipher cipher;
         (cipher = Cipher.getInstance("AES")).init(intTable[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptDes(String data, String key) {
      try {
         // DES takes an 8-byte key, so the 16-byte MD5 digest is cut to its first intTable[7]
         // bytes.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[7]), "DES");
         Cipher cipher;
         (cipher = Cipher.getInstance("DES")).init(intTable[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // holds -1, 0, 1, 2 (the decrypt mode), 3, 4, 5 and 8
   private static void initIntTable() {
      intTable = new int[8];
      intTable[0] = -" ".length();
      // Both operands of & come to 46, and the right one is inverted by ^ -1, so the result is 46
      // & ~46.
      intTable[1] = (0x46 ^ 0x7f ^ (0xbe ^ 0xa9) << " ".length()) << " ".length() & (((0xbe ^ 0x83) << " ".length() ^ (0xc8 ^ 0xa5)) << " ".length() ^ -" ".length());
      intTable[2] = " ".length();
      intTable[3] = " ".length() << " ".length();
      intTable[4] = "   ".length();
      intTable[5] = " ".length() << (" ".length() << " ".length());
      // 9 << 4 is 144 and 131 + 2 - 22 + 38 is 149; because + binds tighter than ^, 144 ^ 149
      // gives the string table size.
      intTable[6] = (0x5c ^ 0x55) << (" ".length() << (" ".length() << " ".length())) ^ 131 + 2 - 22 + 38;
      intTable[7] = " ".length() << "   ".length();
   }

   static {
      // initStringTable reads sizes, indices and the cipher mode from intTable, so running it
      // first would hit a null array.
      initIntTable();
      initStringTable();
   }
}
