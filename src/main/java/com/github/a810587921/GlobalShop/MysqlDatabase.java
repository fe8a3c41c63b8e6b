/*
 * Holds MySQL connection settings and one shared JDBC Connection. The constructor stores the
 * settings, opens the connection through connect(), and then starts ShopRefreshTask asynchronously
 * on a repeating timer, passing it this instance. keepAlive runs one query against a table named
 * from the configured prefix. The driver class, URL pieces, SQL fragments and log texts come from
 * a static string table. The static initializer fills that table from cipher and XOR helpers after
 * building the index table that sizes it.
 */
package com.github.a810587921.GlobalShop;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;

public class MysqlDatabase {
    private String host;
    private int port;
    private String user;
    private String password;
    private String database;

    private String tablePrefix;
    private Connection connection;

    public void keepAlive(){
        // The prefix is concatenated into the SQL text, not bound as a parameter, so it must be a
        // valid table-name fragment.
        String sql = ResourceCopier.decodeString(strings[intConstants[0]])+tablePrefix+ResourceCopier.decodeString(strings[intConstants[1]]);
        // try-with-resources closes the Statement after the query. The result is never read, and
        // any error, including a null connection, is printed and swallowed without calling
        // connect() again.
        try (Statement statement = connection.createStatement()) {
            statement.executeQuery(sql);
        }catch (Exception e){e.printStackTrace();}
    }

    public String getHost() {
        return host;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    /**
     * Stays null if connect() has never succeeded, because the field is assigned only after
     * DriverManager returns.
     */
    public Connection getConnection() {
        return connection;
    }

    public String getUser() {
        return user;
    }

    public MysqlDatabase(String host, int port, String user, String password, String prefix, String database){
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.tablePrefix = prefix;
        this.database = database;

        // Connecting happens synchronously in the constructor, and a failure is logged, not
        // thrown, so construction still finishes and the timer is still scheduled.
        connect();
        // Delay and period are both 70000 ticks. At Bukkit's 20 ticks per second that is 3500
        // seconds, about 58 minutes between runs.
        new ShopRefreshTask(this).runTaskTimerAsynchronously(Main.instance, 70000, 70000);
    }

    public String getDatabase() {
        return database;
    }
    private static String[] strings;
    private static int[] intConstants;

    // 初始化常量表和字符串表
    static {
        initIntTable();
        initStringTable();
    }

    /**
     * Loads the driver class named in slot 2. It then builds the URL as slot 3 + host + slot 4 +
     * port + slot 5 + database + slot 6 and connects with user and password. Success logs slot 7.
     * Any exception is printed and slot 8 is logged, leaving connection at its previous value.
     */
    public void connect(){
        try {
            Class.forName(ResourceCopier.decodeString(strings[intConstants[2]]));
            connection = DriverManager.getConnection(ResourceCopier.decodeString(strings[intConstants[3]])+host+ResourceCopier.decodeString(strings[intConstants[4]])+port+ResourceCopier.decodeString(strings[intConstants[5]])+database
                    +ResourceCopier.decodeString(strings[intConstants[6]]), user, password);

            Bukkit.getLogger().info(ResourceCopier.decodeString(strings[intConstants[7]]));
        }catch (Exception e){
            e.printStackTrace();
            Bukkit.getLogger().info(ResourceCopier.decodeString(strings[intConstants[8]]));
        }
    }
    /**
     * Hashes the key, decrypts the Base64-decoded data with the algorithm names given here, and
     * reads the result as UTF-8. Returns null on any failure.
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
    private static String decryptDes(String data, String key) {
        try {
            // 生成密钥
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));

            // The digest is cut or zero-padded to intConstants[8] = 8 bytes to match the DES key
            // size.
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
     * Base64-decodes data to UTF-8 text, then XORs each char with the key char at n % key length,
     * so the key repeats. For example, with a 3-char key the fourth char (n = 3) uses keyChars[0].
     * With no try/catch, invalid Base64 throws IllegalArgumentException out of the static
     * initializer as ExceptionInInitializerError.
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
    /**
     * Same steps as decryptRaw, but it uses the full digest as an AES key.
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
    private static void initStringTable(){
        // intConstants[9] = 9 slots, indexed 0 to 8. Any slot a cipher helper failed on holds
        // null.
        strings = new String[intConstants[9]];

        strings[intConstants[0]] =  decryptRaw("", "");
        strings[intConstants[1]] = decryptRaw("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[3]] = decodeXor("", "");
        strings[intConstants[4]] = decodeXor("", "");
        strings[intConstants[5]] = decryptAes("", "");
        strings[intConstants[6]] = decryptRaw("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[8]] = decryptDes("", "");
    }
    private static void initIntTable(){
        // Ten entries, each equal to its index. Slot 8 also sets the DES key length and slot 9 the
        // string table size.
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
