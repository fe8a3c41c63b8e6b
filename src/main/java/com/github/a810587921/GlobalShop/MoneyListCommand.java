/*
 * Sends the command sender one chat line per currency from Main.instance.getMoneys(), picking one
 * of two message templates per currency and filling its name and description placeholders. The
 * template keys, placeholder tokens and usage text are slots of a static string table, each passed
 * through ResourceCopier.decodeString where it is used. The static initializer builds an index
 * table first and then the string table, whose size and slots come from that index table; each
 * string entry comes from one of three cipher helpers.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.CommandSender;

public class MoneyListCommand extends SubCommand{
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        for(MoneyAPI moneyAPI : Main.instance.getMoneys()) {
            // A null permission lets every sender use the currency. Only currencies whose
            // permission the sender lacks take the alternate template at slots 3 to 5, and
            // continue stops them from also getting the normal line.
            if(moneyAPI.getPermission()!=null && !sender.hasPermission(moneyAPI.getPermission())){
                String message = MessageManager.getMessage(ResourceCopier.decodeString(strings[intConstants[3]])).replace(ResourceCopier.decodeString(strings[intConstants[4]]), moneyAPI.getName()).replace(ResourceCopier.decodeString(strings[intConstants[5]]), moneyAPI.getDescription());
                sender.sendMessage(message);
                continue;
            }
            // Normal template: key at slot 0, name token at slot 1, description token at slot 2.
            // String.replace substitutes every occurrence of each token, not just the first.
            String message = MessageManager.getMessage(ResourceCopier.decodeString(strings[intConstants[0]])).replace(ResourceCopier.decodeString(strings[intConstants[1]]), moneyAPI.getName()).replace(ResourceCopier.decodeString(strings[intConstants[2]]), moneyAPI.getDescription());
            sender.sendMessage(message);
        }
        // intConstants[1] is 1, so this evaluates 1 != 0 and the command always reports success.
        return intConstants[1]!=0;
    }

    @Override
    public String getUsage() {
        return ResourceCopier.decodeString(strings[intConstants[6]]);
    }

    /**
     * Filled once in the static block with intConstants[7] = 7 slots, indexed 0 to 6. A slot whose
     * helper failed holds null.
     */
    private static String[] strings;
    /**
     * Identity table where intConstants[i] == i for 0 to 8. Slot 8 also serves as the DES key
     * length.
     */
    private static int[] intConstants;

    // 初始化常量表和字符串表
    static {
        // initStringTable reads intConstants for its array size and every slot index, so swapping
        // these calls would dereference a null array.
        initIntTable();
        initStringTable();
    }

    /**
     * Hashes the key with MessageDigest and uses the digest bytes as the AES key. It then
     * Base64-decodes data, decrypts it, and reads the result as UTF-8. Any exception is printed
     * and null is returned, so the table slot is left null.
     */
    private static String decryptAes(String data, String key){
        try {
            // 生成密钥
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // 解密操作
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] ciphertext = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] originalBytes = cipher.doFinal(ciphertext);
            String originalString = new String(originalBytes, StandardCharsets.UTF_8);
            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static String decryptDes(String data, String key) {
        try {
            // 生成密钥
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));

            // Arrays.copyOf truncates or zero-pads the digest to intConstants[8] = 8 bytes, the
            // key size DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, intConstants[8]), "DES");

            // 解密操作
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] ciphertext = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] originalBytes = cipher.doFinal(ciphertext);
            String originalString = new String(originalBytes, StandardCharsets.UTF_8);

            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same steps as the other helpers, but the key spec and cipher use the algorithm names given
     * in these calls. It also returns null on any failure.
     */
    private static String decryptRaw(String data, String key) {
        try {
            // 生成密钥
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");

            // 解密操作
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] ciphertext = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            byte[] originalBytes = cipher.doFinal(ciphertext);
            String originalString = new String(originalBytes, StandardCharsets.UTF_8);
            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static void initStringTable(){
        strings = new String[intConstants[7]];

        strings[intConstants[0]] = decryptAes("", "");
        strings[intConstants[1]] = decryptAes("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[3]] = decryptRaw("", "");
        strings[intConstants[4]] = decryptRaw("", "");
        strings[intConstants[5]] = decryptRaw("", "");
        strings[intConstants[6]] = decryptDes("", "");
    }
    private static void initIntTable(){
        // Nine entries, each equal to its own index.
        intConstants = new int[9];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
    }
}
