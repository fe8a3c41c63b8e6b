/*
 * Turns encoded table strings into file and resource names with decodeString, and copyResources
 * uses those names to copy bundled resources from the class loader into the data folder. The
 * static block fills intTable before stringTable, whose slots are chosen through intTable. The
 * decodeString key depends on the class and method that call it, so each encoded string is tied to
 * the method that decodes it.
 */
package com.github.a810587921.GlobalShop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ResourceCopier {
    private static String[] stringTable;
    private static int[] intTable;

    static {
        initIntTable();
        initStringTable();
    }

    public static String decodeString(final String s) {
        // The key is the calling class name followed by the calling method name.
        final StackTraceElement caller = new RuntimeException().getStackTrace()[intTable[0]];
        // Stack index 1 is the direct caller, so moving a decodeString call to another method or
        // class changes the key and therefore the decoded text.
        final StringBuffer sb = new StringBuffer(caller.getMethodName());
        final String className = caller.getClassName();
        final String key = sb.insert(intTable[1], className).toString();
        final int keyLast = key.length() - intTable[0];
        final int firstMask = 107;
        final int secondMask = 96;
        final char[] array = new char[s.length()];
        // Take a key of length 2 and an input of length 3. Position 2 uses mask 107 with the last
        // key character and position 1 uses mask 96 with that same character. The key then steps
        // back, and position 0 uses 107 with the first key character. Null input throws a
        // NullPointerException.
        int index = s.length() - intTable[0];
        int keyIndex = keyLast;
        // Walks the input from the end, two characters per key character.
        while (index >= 0) {
            array[index] = (char)(firstMask ^ (s.charAt(index) ^ key.charAt(keyIndex)));
            index--;
            if (index < 0) {
                break;
            }
            array[index] = (char)(secondMask ^ (s.charAt(index) ^ key.charAt(keyIndex)));
            index--;
            keyIndex--;
            if (keyIndex < 0) {
                keyIndex = keyLast;
            }
        }
        return new String(array);
    }
    
    private static void initStringTable() {
        stringTable = new String[intTable[4]];
        // Unlike the cipher helpers, decryptXor does not catch its exceptions, so they would abort
        // class initialisation.
        stringTable[intTable[1]] = decryptBase64Cipher("", "");
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[5]] = decryptXor("", "");
        stringTable[intTable[2]] = decryptDes("", "");
    }
    
    private static String decryptBase64Cipher(String cipherText, final String secret) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intTable[5], secretKey);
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
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intTable[7]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(intTable[5], secretKey);
            final byte[] bytes = instance.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            cipherText = new String(bytes, StandardCharsets.UTF_8);
            return cipherText;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    private static String decryptXor(String cipherText, final String key) {
        // After Base64 decoding, each character is XORed with the key character at i modulo the
        // key length, so a key "ab" applied to three characters uses a, b, a.
        cipherText = new String(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int i = intTable[1];
        final char[] charArray2 = cipherText.toCharArray();
        for (int length = charArray2.length, j = intTable[1]; j < length; ++j) {
            final char c = charArray2[j];
            sb.append((char)(c ^ charArray[i++ % charArray.length]));
        }
        cipherText = sb.toString();
        return cipherText;
    }
    
    private static void initIntTable() {
        // Slot 0 holds 1, which is the stack depth in decodeString. Slot 6 holds -1, which is the
        // end-of-stream value of InputStream.read.
        intTable = new int[8];
        intTable[0] = 1;
        intTable[1] = 0;
        intTable[2] = 3;
        intTable[3] = 5;
        intTable[4] = 4;
        intTable[5] = 2;
        intTable[6] = -1;
        intTable[7] = 8;
    }

    
    public static void copyResources() {
        final List<String> list = new ArrayList<String>();
        list.add(decodeString(ResourceCopier.stringTable[intTable[1]]));
        list.add(ResourceCopier.decodeString(ResourceCopier.stringTable[intTable[0]]));
        final File file = new File(Main.instance.getDataFolder(), decodeString(ResourceCopier.stringTable[intTable[5]]));
        // If the decoded marker file exists, nothing is copied, not even a resource whose target
        // is missing.
        if (file.exists()) {
            return;
        }
        for (final String resource : list) {
            OutputStream outputStream = null;
            try {
                final File target = new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(ResourceCopier.stringTable[intTable[2]]) + resource);
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }
                // The target is created before the resource is read, so a resource that fails to
                // load leaves an empty file behind.
                if (!target.exists()) {
                    target.createNewFile();
                }
                final InputStream resourceAsStream = Main.instance.getClass().getClassLoader().getResourceAsStream(resource);
                outputStream = new FileOutputStream(target);
                int n;
                // Copying goes byte by byte until read returns -1, and any earlier target content
                // is overwritten.
                while ((n = resourceAsStream.read()) != intTable[6]) {
                    outputStream.write(n);
                }
                outputStream.flush();
                outputStream.close();
                resourceAsStream.close();
            }
            catch (Exception ex) {
                // a resource that cannot be copied is skipped
            }
            finally {
                // This close covers a copy that failed midway.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch (Exception ignored) {}
                }
            }
        }
    }
}
