/*
 * Stores per-player message strings in a MySQL table and returns them exactly once. addMessage
 * inserts a row binding the player name and the message. takeMessages selects that player's
 * messages, deletes the player's rows if any were read, and returns the list. The constructor runs
 * one statement built around the table name before either method is used. All three share the
 * single Connection held by the MysqlDatabase from Main.instance. The SQL fragments come from a
 * static string table filled at class initialization.
 */
package com.github.a810587921.GlobalShop;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ShopRecordDao implements MessageStorage {
    /**
     * Read when an instance is created, so Main must already hold its MysqlDatabase. If it is
     * null, the next initializer throws NullPointerException.
     */
    private MysqlDatabase mysql = Main.instance.getMysqlData();

    /**
     * Instance field initializers run before the constructor body, and the static block runs at
     * class initialization, so tableName is ready when the constructor builds its SQL.
     */
    private String tableName = mysql.getTablePrefix()+ResourceCopier.decodeString(encryptedStrings[intConstants[4]]);

    @Override
    public List<String> takeMessages(String playerName) {
        List<String> messages = new ArrayList<>();
        // The SQL text is slot 0 + table name + slot 1, and the player name is bound as a
        // parameter rather than concatenated.
        String sql = ResourceCopier.decodeString(encryptedStrings[intConstants[0]])+tableName+ResourceCopier.decodeString(encryptedStrings[intConstants[1]]);
        try {
            Connection connection = mysql.getConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            // Starts false (0 != 0) and turns true (1 != 0) on the first row read, so the delete
            // runs only when at least one message was found.
            boolean hasMessages = intConstants[0]!=0;
            // JDBC parameters are 1-based, so index intConstants[1] = 1 binds the first
            // placeholder.
            statement.setString(intConstants[1], playerName);
            ResultSet resultSet = statement.executeQuery();

            while(resultSet.next()){
                hasMessages = intConstants[1]!=0;
                // Takes column 1 of each row as the message text.
                messages.add(resultSet.getString(intConstants[1]));
            }
            statement.close();

            if(hasMessages) {
                // The delete SQL is slot 2 + table name + slot 3, bound to the same player name.
                String deleteSql = ResourceCopier.decodeString(encryptedStrings[intConstants[2]])+tableName+ResourceCopier.decodeString(encryptedStrings[intConstants[3]]);

                PreparedStatement deleteStatement = mysql.getConnection().prepareStatement(deleteSql);
                deleteStatement.setString(intConstants[1], playerName);
                deleteStatement.execute();
                deleteStatement.close();
            }
        }catch (Exception e){e.printStackTrace();}
        // Returns whatever was collected. After an exception the list may be empty or partial, and
        // the error is only printed.
        return messages;
    }

    public ShopRecordDao(){
        try {
            // The SQL is slot 5 + table name + slot 6. Any failure is printed and the object is
            // still constructed.
            String sql = ResourceCopier.decodeString(encryptedStrings[intConstants[5]])+tableName+ResourceCopier.decodeString(encryptedStrings[intConstants[6]]);
            PreparedStatement statement = mysql.getConnection().prepareStatement(sql);
            statement.execute();
            statement.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void addMessage(String playerName, String message) {
        // intConstants[7] + 1 is 8, so the SQL text is slot 7 + table name + slot 8. The player
        // name is bound to parameter 1 and the message to parameter 2.
        String sql = ResourceCopier.decodeString(encryptedStrings[intConstants[7]])+tableName+ResourceCopier.decodeString(encryptedStrings[intConstants[7]+1]);
        try{
            Connection connection = mysql.getConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(intConstants[1], playerName);
            statement.setString(intConstants[2], message);
            statement.execute();
            statement.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds intConstants[9] = 9 entries, slots 0 to 8. An entry is null wherever a cipher helper
     * failed.
     */
    private static String[] encryptedStrings;
    /**
     * Identity index table 0 to 9. Slot 8 also gives the DES key length.
     */
    private static int[] intConstants;

    // 初始化常量表和字符串表
    static {
        // The index table must exist first, because initStringTable takes its array size and every
        // slot from it.
        initIntTable();
        initStringTable();
    }

    /**
     * Uses the MessageDigest hash of the key as an AES key to decrypt the Base64-decoded data.
     * Exceptions are printed and null is returned.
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

            // The digest is truncated or zero-padded to 8 bytes, the length of a DES key.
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
     * Decrypts with the algorithm names given in these calls and returns null on any exception.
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
    /**
     * XORs each char of the Base64-decoded text with the repeating key, using index n % key
     * length. Invalid Base64 throws IllegalArgumentException, because nothing here catches it.
     */
    private static String decodeXor(String data, String key) {
        String decodeString = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int n = 0;

        for (char ch : decodeString.toCharArray()) {
            result.append((char) (ch ^ keyChars[n % keyChars.length]));
            n++;
        }
        return result.toString();
    }
    private static void initStringTable(){
        encryptedStrings = new String[intConstants[9]];


        encryptedStrings[intConstants[0]] = decodeXor("", "");
        encryptedStrings[intConstants[1]] = decryptRaw("", "");
        encryptedStrings[intConstants[2]] = decryptDes("", "");
        encryptedStrings[intConstants[3]] = decodeXor("", "");
        encryptedStrings[intConstants[4]] = decodeXor("", "");
        encryptedStrings[intConstants[5]] = decryptAes("", "");
        encryptedStrings[intConstants[6]] = decodeXor("", "");

        encryptedStrings[intConstants[7]] = decryptRaw("", "");
        encryptedStrings[intConstants[8]] = decodeXor("", "");
    }
    private static void initIntTable(){
        intConstants = new int[10];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
    }
}
