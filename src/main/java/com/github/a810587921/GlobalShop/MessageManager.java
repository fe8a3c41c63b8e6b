/*
 * Loads one language file from the plugin's data folder into a static map of lower-cased keys to
 * text, and sends or returns those texts, optionally run through String.format or caller-supplied
 * transforms. load must run before any lookup: it writes a default file from the plugin jar when
 * the language folder is absent or empty, stores the plugin, then parses the file named by the
 * plugin's language setting, copying in a fallback file when that one is missing. File names, the
 * charset and the parser's markers come from the encodedStrings table, which the static
 * initializer fills once. All state is static and shared by every caller.
 */
package com.github.a810587921.GlobalShop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MessageManager {

    /**
     * Set by load and read by loadLanguage for the data folder and class loader; it stays null
     * until load runs.
     */
    private static Main plugin;
    /**
     * Held in a field so that load's finally block can close it when parsing throws partway
     * through a file.
     */
    private static BufferedReader reader;
    /**
     * Keys are stored lower-cased and getMessage lower-cases its argument, so lookups ignore case.
     * The map is empty until load runs.
     */
    private static HashMap<String, String> messages;

    /**
     * Each index has one fixed meaning at its point of use, and entries are passed through
     * ResourceCopier.decodeString before most uses.
     */
    private static String[] encodedStrings;

    static {
        // initStrings must run before anything reads the table, which is why it sits in the static
        // initializer.
        initStrings();
        messages = new HashMap<>();
    }

    /**
     * Formats only when arguments are given, so a template sent with no arguments goes out
     * verbatim, percent signs included. Always returns true.
     */
    public static boolean sendFormatted(CommandSender s, String msg, Object... args) {
        msg = getMessage(msg);
        if (args != null && args.length > 0)
            msg = String.format(msg, args);
        s.sendMessage(msg);
        return true;
    }

    /**
     * Same as sendFormatted, but typed for a Player.
     */
    public static boolean sendPlayerFormatted(Player p, String msg, Object... args) {
        msg = getMessage(msg);
        if (args != null && args.length > 0)
            msg = String.format(msg, args);
        p.sendMessage(msg);
        return true;
    }

    /**
     * Sends the stored text with no formatting. Always returns true.
     */
    public static boolean sendRaw(CommandSender s, String msg) {
        s.sendMessage(getMessage(msg));
        return true;
    }

    public static boolean sendPlayerRaw(Player p, String msg) {
        p.sendMessage(getMessage(msg));
        return true;
    }

    /**
     * Same lookup and formatting as sendFormatted, but returns the text; a missing key with no
     * arguments returns null.
     */
    public static String formatMessage(String msg, Object... args) {
        msg = getMessage(msg);
        if (args != null && args.length > 0)
            msg = String.format(msg, args);
        return msg;
    }

    /**
     * Rewrites entry 41 to entry 42, then splits on entry 43; String.split reads that as a regular
     * expression. Each part runs through the transformers in array order, each output feeding the
     * next. A missing key gives an empty list.
     */
    public static List<String> getMessageList(String msg, StringTransform[] transformers) {
        List<String> list = new ArrayList<>();
        msg = getMessage(msg);
        if (msg == null) return list;
        for (String part : msg.replace(ResourceCopier.decodeString(encodedStrings[41]), ResourceCopier.decodeString(encodedStrings[42]))
                .split(ResourceCopier.decodeString(encodedStrings[43]))) {
            String tmp = part;
            if (transformers != null) {
                for (StringTransform trans : transformers) {
                    tmp = trans.transform(tmp);
                }
            }
            list.add(tmp);
        }
        return list;
    }

    // Collects the messages stored under the key followed by a running index starting at 1
    public static List<String> getNumberedMessages(String msg, StringTransform[] transformers) {
        int index = 1;
        List<String> list = new ArrayList<>();
        String tmp;
        // Stops at the first index with no entry, so a gap ends the list: keys numbered 1, 2 and 4
        // yield only two items.
        while ((tmp = getMessage(msg + ResourceCopier.decodeString(encodedStrings[0]) + index)) != null) {
            index++;
            if (transformers != null && transformers.length > 0) {
                for (StringTransform trans : transformers) {
                    tmp = trans.transform(tmp);
                }
            }
            list.add(tmp);
        }
        return list;
    }

    /**
     * Lower-cases with the default locale. A null key throws NullPointerException, and an unknown
     * key returns null.
     */
    public static String getMessage(String key) {
        return messages.get(key.toLowerCase());
    }

    public static void load(Main plugin) {
        // Runs before the plugin field is set, so it uses its parameter instead.
        saveDefaultFiles(plugin);
        MessageManager.plugin = plugin;
        try {
            // messages is cleared first and then filled line by line, so a parse error leaves only
            // the entries read before the failing line; the exception is printed, not rethrown.
            loadLanguage(plugin.getUseLang());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    // Clearing the field keeps a later load from touching a closed reader.
                    reader = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes defaults only when the folder from entry 37 is missing or holds no files; listFiles
     * returns null when the path is not a directory or cannot be read. The copy copies resource
     * entry 40 to entry 38 and entry 39 byte by byte, skips an existing file, and swallows any
     * failure.
     */
    private static void saveDefaultFiles(Main plugin) {
        boolean needsDefaults = false;
        File dir = new File(plugin.getDataFolder(), ResourceCopier.decodeString(encodedStrings[37]));
        if (!dir.exists()) {
            needsDefaults = true;
        } else {
            if (dir.listFiles() == null || dir.listFiles().length == 0) {
                needsDefaults = true;
            }
        }
        if (!needsDefaults)
            return;
        if (!dir.exists())
            dir.mkdirs();
        OutputStream os = null;
        InputStream is = null;
        try {
            File file = new File(plugin.getDataFolder(), ResourceCopier.decodeString(encodedStrings[38]) + File.separator
                    + ResourceCopier.decodeString(encodedStrings[39]));
            if (!file.exists()) {
                file.createNewFile();
                is = plugin.getClass().getClassLoader().getResourceAsStream(ResourceCopier.decodeString(encodedStrings[40]));
                os = new FileOutputStream(file);
                int read = 0;
                while ((read = is.read()) != -1) {
                    os.write(read);
                }
                os.flush();
                os.close();
            }
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the file entry 1 / lang + entry 2. If it is absent, the file entry 3 / entry 4 is used
     * instead, first being copied from jar resource entry 5 when it does not exist yet.
     */
    private static void loadLanguage(String lang) throws Exception {
        messages.clear();
        File file = new File(plugin.getDataFolder(), ResourceCopier.decodeString(encodedStrings[1]) + File.separator + lang
                + ResourceCopier.decodeString(encodedStrings[2]));
        if (!file.exists()) {
            file = new File(plugin.getDataFolder(), ResourceCopier.decodeString(encodedStrings[3]) + File.separator
                    + ResourceCopier.decodeString(encodedStrings[4]));
            try {
                if (!file.exists()) {
                    file.createNewFile();
                    InputStream is = plugin.getClass().getClassLoader().getResourceAsStream(ResourceCopier.decodeString(encodedStrings[5]));
                    OutputStream os = new FileOutputStream(file);
                    int read = 0;
                    while ((read = is.read()) != -1) {
                        os.write(read);
                    }
                    os.flush();
                    os.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The charset name comes from entry 6, and the reader is stored in the field so that load
        // can close it.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ResourceCopier.decodeString(encodedStrings[6])));
        String line;
        int currentLine = 1;
        // true while the lines of a multi-line entry are being collected
        boolean inMultiLine = false;
        String key = encodedStrings[7], value = encodedStrings[8];
        while ((line = reader.readLine()) != null) {
            // Blank lines and lines starting with entry 9 are skipped but still counted, so
            // LanguageParseException reports the right line number.
            if (!(line != null && line.length() != 0) || line.startsWith(ResourceCopier.decodeString(encodedStrings[9]))) {
                currentLine++;
                continue;
            }
            // A line starting with entry 10 continues an open multi-line entry; outside one it is
            // an error.
            if (line.startsWith(ResourceCopier.decodeString(encodedStrings[10]))) {
                // continuation line outside of a multi-line entry
                if (!inMultiLine) {
                    throw new LanguageParseException(currentLine);
                }
                // Later continuation lines are joined with entry 11, while the first one becomes
                // the whole value. Either way the prefix dropped has the length of entry 12.
                if (value.length() > 0) {
                    value = value + ResourceCopier.decodeString(encodedStrings[11])
                            + line.substring(ResourceCopier.decodeString(encodedStrings[12]).length());
                } else {
                    value = line.substring(ResourceCopier.decodeString(encodedStrings[13]).length());
                }
            } else {
                // Outside a multi-line entry, every other line must contain entry 14.
                if (!line.contains(ResourceCopier.decodeString(encodedStrings[14])) && !inMultiLine) {
                    throw new LanguageParseException(currentLine);
                }
                // a new key ends the pending multi-line entry
                if (inMultiLine) {
                    inMultiLine = false;
                    // The finished multi-line value gets the same two replacements as single-line
                    // values, entry 15 to entry 16 and then entry 17 to entry 18.
                    messages.put(key, value.replace(ResourceCopier.decodeString(encodedStrings[15]), ResourceCopier.decodeString(encodedStrings[16]))
                            .replace(ResourceCopier.decodeString(encodedStrings[17]), ResourceCopier.decodeString(encodedStrings[18])));
                    value = encodedStrings[19];
                    key = encodedStrings[20];
                }
                // The key is the text before the first occurrence of entry 21. The value begins
                // two characters past the first occurrence of entry 22: if that marker sits at
                // index 3, rest starts at index 5.
                String rawKey = line.substring(0, line.indexOf(ResourceCopier.decodeString(encodedStrings[21])));
                String lowerKey = rawKey.toLowerCase();
                String rest = line.substring(line.indexOf(ResourceCopier.decodeString(encodedStrings[22])) + 2);
                // A rest equal to entry 23 stores entry 24; one equal to entry 25 opens a
                // multi-line entry under this key; anything else is stored at once after replacing
                // entry 27 with entry 28 and entry 29 with entry 30.
                if (rest.equals(ResourceCopier.decodeString(encodedStrings[23])))
                    messages.put(lowerKey, ResourceCopier.decodeString(encodedStrings[24]));
                else if (rest.equals(ResourceCopier.decodeString(encodedStrings[25]))) {
                    inMultiLine = true;
                    key = lowerKey;
                    value = encodedStrings[26];
                } else messages.put(lowerKey, rest.replace(ResourceCopier.decodeString(encodedStrings[27]), ResourceCopier.decodeString(encodedStrings[28]))
                        .replace(ResourceCopier.decodeString(encodedStrings[29]), ResourceCopier.decodeString(encodedStrings[30])));
            }
            ++currentLine;
        }
        // The file can end while a multi-line entry is still open, so it is stored here as well.
        if (inMultiLine) {
            inMultiLine = false;
            messages.put(key, value.replace(ResourceCopier.decodeString(encodedStrings[31]), ResourceCopier.decodeString(encodedStrings[32]))
                    .replace(ResourceCopier.decodeString(encodedStrings[33]), ResourceCopier.decodeString(encodedStrings[34])));
            value = encodedStrings[35];
            key = encodedStrings[36];
        }
        // Closes the reader on the normal path; the field stays set, so load's finally block
        // closes it again and clears it.
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception exce) {

            }
        }
    }

    private static void initStrings() {
        // The size must cover the highest index used, 43.
        encodedStrings = new String[44];
        encodedStrings[0] = decryptDes("", "");
        encodedStrings[1] = decodeXor("", "");
        encodedStrings[2] = decryptDes("", "");
        encodedStrings[3] = decryptDes("", "");
        encodedStrings[4] = decodeXor("", "");
        encodedStrings[5] = decryptAes("", "");
        encodedStrings[6] = decryptAes("", "");
        encodedStrings[7] = decodeXor("", "");
        encodedStrings[8] = decryptDes("", "");
        encodedStrings[9] = decryptAes("", "");
        encodedStrings[10] = decryptDes("", "");
        encodedStrings[11] = decryptDes("", "");
        encodedStrings[12] = decryptEcb("", "");
        encodedStrings[13] = decodeXor("", "");
        encodedStrings[14] = decryptEcb("", "");
        encodedStrings[15] = decodeXor("", "");
        encodedStrings[16] = decryptDes("", "");
        encodedStrings[17] = decodeXor("", "");
        encodedStrings[18] = decryptAes("", "");
        encodedStrings[19] = decodeXor("", "");
        encodedStrings[20] = decodeXor("", "");
        encodedStrings[21] = decryptDes("", "");
        encodedStrings[22] = decryptAes("", "");
        encodedStrings[23] = decryptDes("", "");
        encodedStrings[24] = decryptEcb("", "");
        encodedStrings[25] = decryptEcb("", "");
        encodedStrings[26] = decryptEcb("", "");
        encodedStrings[27] = decryptAes("", "");
        encodedStrings[28] = decryptAes("", "");
        encodedStrings[29] = decodeXor("", "");
        encodedStrings[30] = decryptAes("", "");
        encodedStrings[31] = decryptDes("", "");
        encodedStrings[32] = decodeXor("", "");
        encodedStrings[33] = decryptDes("", "");
        encodedStrings[34] = decryptDes("", "");
        encodedStrings[35] = decryptEcb("", "");
        encodedStrings[36] = decryptAes("", "");
        encodedStrings[37] = decryptAes("", "");
        encodedStrings[38] = decryptDes("", "");
        encodedStrings[39] = decryptDes("", "");
        encodedStrings[40] = decodeXor("", "");
        encodedStrings[41] = decodeXor("", "");
        encodedStrings[42] = decryptDes("", "");
        encodedStrings[43] = decryptDes("", "");
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key, repeating the key
     * from its start: with a three-character key, character 5 uses key character 2.
     */
    private static String decodeXor(String str, String step) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = step.toCharArray();
        int index = 0;
        for (char chr : str.toCharArray()) {
            sb.append((char) (chr ^ keyChars[index % keyChars.length]));
            index++;
        }
        return sb.toString();
    }

    /**
     * Hashes the key, keeps the first 8 bytes as the DES key, and decrypts the Base64-decoded
     * input. Any failure is printed and returns null, which leaves that table entry null.
     */
    private static String decryptDes(String message, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the whole digest as the key. Failures print and return null.
     */
    private static String decryptEcb(String message, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the whole digest as the AES key, so the digest length must be 16, 24 or 32 bytes.
     * Failures print and return null.
     */
    private static String decryptAes(String message, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
