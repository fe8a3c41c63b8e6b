/*
 * Base class that each economy plugin extends so the shop can check, charge and pay balances
 * through one set of abstract money methods. Shared state is set in a fixed order: initToMain
 * stores the name and data folder, and then getConfigFile, saveDefaultConfig and getConfig build
 * on that folder. A static string table is decoded once when the class loads and supplies the
 * permission prefix, the description, the resource and config file names, and the parts of the
 * copy-failure message.
 */
package com.github.a810587921.GlobalShop.API;

import com.github.a810587921.GlobalShop.ResourceCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * <p>GlobalShop API: 经济插件API接口类</p>
 */
public abstract class MoneyAPI {

    /**
     * <p>插件数据文件夹</p>
     */
    private File dataFolder;
    /**
     * <p>插件名称, 用于权限节点</p>
     */
    private String pluginName;
    /**
     * <p>插件名称</p>
     */
    private String name;
    /**
     * <p>插件配置文件</p>
     */
    private FileConfiguration config;

    /**
     * <p>插件配置文件路径</p>
     */
    private File configFile;

    /**
     * <p>加密字符串表, 类载入时解密</p>
     */
    private static String[] strings;

    static {
        // Runs once when the class is loaded, before any subclass instance exists, so every
        // instance method can read the table.
        initStrings();
    }
    
    /**
     * <p>初始化插件</p>
     */
    public abstract void init();

    /**
     * <p>该函数返回值将决定该经济插件是否被启用</p>
     * @return 返回 **true** 时启用插件, 返回 **false** 时不启动插件
     */
    public abstract boolean hasEnable();

    /**
     * <p>该函数返回值将决定该经济插件是否能够出售</p>
     * @param itemSellItem: 出售物品的物品堆
     * @return 返回 **true** 时能够出售, 返回 **false** 时不能出售
     */
    public boolean hasSell(ItemStack itemSellItem) {
        // Default lets every item be sold; subclasses override this to refuse particular stacks.
        return true;
    }

    /**
     * <p>获取玩家所拥有的该经济插件经济主体金额</p>
     * @param playerName: 当前操作的玩家姓名
     * @return 当前玩家所拥有该插件经济主体金额
     */
    public abstract int getMoney(String playerName);

    /**
     * <p>该函数返回值将决定玩家是否能够设置该经济主体的值</p>
     * @param playerName: 当前操作的玩家姓名
     * @param value: 设定金额
     * @return 返回 **true** 时表示玩家可以设置经济主体值, 返回 **false** 时表示其不可操作
     */
    public abstract boolean setMoney(String playerName, int value);

    /**
     * <p>获取购买时实际花费的金额</p>
     * @param buyMoney: 当前物品需要花费的金额
     * @return 默认返回 **buyMoney** 值
     */
    public int getBuyMoney(int buyMoney) {
        // Subclasses can override this to apply a markup or discount; by default the listed price
        // is charged unchanged.
        return buyMoney;
    }

    /**
     * <p>该函数返回值将决定玩家是否拥有该金额的经济主体值</p>
     * @param playerName: 当前操作的玩家姓名
     * @param value: 金额
     * @return 返回 **true** 时表示玩家拥有该金额, 返回 **false** 时表示其未拥有该金额
     */
    public abstract boolean hasMoney(String playerName, int value);

    /**
     * <p>该函数返回值将决定能否给玩家添加该数量的经济主体值</p>
     * @param playerName: 当前操作的玩家姓名
     * @param value: 设定金额
     * @return 返回 **true** 时表示已为玩家的经济主体值增加制定数量, 返回 **false** 时表示其玩家无法获取该经济主体值
     */
    public abstract boolean addMoney(String playerName, int value);

    /**
     * <p>该函数返回值将决定能否扣除玩家的该数量的经济主体值</p>
     * @param playerName: 当前操作的玩家姓名
     * @param value: 设定金额
     * @return 返回 **true** 时表示已为玩家的经济主体值扣除指定数量, 返回 **false** 时表示其玩家未拥有该数量的经济主体值
     */
    public abstract boolean delMoney(String playerName, int value);

    /**
     * <p>获取插件在商店层的权限</p>
     * @return 权限前缀 + 您的插件名称
     */
    public final String getPermission() {
        // The plugin name set by initToMain is appended to a decoded prefix, so the node is
        // null-suffixed until initToMain has run.
        return ResourceCopier.decodeString(strings[0]) + pluginName;
    }

    /**
     * <p>获取插件的描述</p>
     * @return 您的插件的简洁描述
     */
    public String getDescription() {
        // Decoded from the shared table, so every subclass returns the same text unless it
        // overrides this method.
        return ResourceCopier.decodeString(strings[1]);
    }

    /**
     * <p>获取插件在商店中的名称.</p>
     * @return 您的插件面板展示名称
     */
    public String getName() {
        return name;
    }

    public final String getPluginName() {
        return pluginName;
    }

    /**
     * <p>为插件设置全局变量</p>
     * @param name API名称
     * @param dataFolder 插件文件夹
     */
    public final void initToMain(String name, File dataFolder) {
        // Both name and pluginName get the same value, so the display name and the permission
        // suffix match unless getName is overridden.
        this.name = name;
        this.dataFolder = dataFolder;
        this.pluginName = name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    private void setDataFolder(File file) {
        dataFolder = file;
    }

    /**
     * <p>获取插件的配置文件</p>
     * @return 返回插件配置文件
     */
    public FileConfiguration getConfig() {
        // Loads the config lazily on first access; if no file exists even after the default copy,
        // config stays null and null is returned.
        if (null == config) {
            saveDefaultConfig();
        }
        return config;
    }

    /**
     * <p>获取插件的配置文件保存路径</p>
     * @return 返回插件配置文件路径
     */
    public File getConfigFile() {
        if (null == this.configFile) {
            // The file is resolved against the data folder, so initToMain must have run first or
            // the path is built with a null parent.
            this.configFile = new File(getDataFolder(), ResourceCopier.decodeString(strings[3]));
        }
        return configFile;
    }

    /**
     * <p>当插件配置文件不存在时, 从jar文件中生成配置文件并载入</p>
     */
    public void saveDefaultConfig() {
        // The bundled default is copied only when no file exists yet, so edits a user has made are
        // never overwritten here.
        if (!getConfigFile().exists()) {
            this.saveResource(ResourceCopier.decodeString(strings[2]));
        }
        // Reads the configFile field directly, which is safe only because getConfigFile above has
        // already assigned it.
        if (configFile.exists()) {
            config = YamlConfiguration.loadConfiguration(configFile);
        }
    }

    public void saveConfig() {
        try {
            // Exceptions are printed rather than thrown, so a failed save does not stop the
            // caller.
            config.save(configFile);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * <p>从jar文件中获取配置文件</p>
     */
    public void saveResource(String file) {
        // Class loader resource names always use '/' separators, so Windows-style paths are
        // normalised before the lookup.
        file = file.replace('\\', '/');
        File outFile = new File(getDataFolder(), file);
        try {
            InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(file);
            // Missing parent folders are created so that the FileOutputStream below can open the
            // target path.
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            OutputStream outputStream = new FileOutputStream(outFile);
            int reader = 0;
            // Copies one byte at a time until read returns -1 at the end of the stream.
            while ((reader = inputStream.read()) != -1) {
                outputStream.write(reader);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
        } catch (Exception exception) {
            // Any failure, including a missing resource (getResourceAsStream then returns null),
            // is reported on the console with the API name and file name instead of being thrown.
            Bukkit.getConsoleSender().sendMessage(
                    ResourceCopier.decodeString(strings[4]) + this.getName() +
                    ResourceCopier.decodeString(strings[5]) + outFile.getName() +
                    ResourceCopier.decodeString(strings[6])
            );
        }
    }

    /**
     * <p>获取插件贴图</p>
     * @return 图标贴图ItemStack
     */
    public abstract ItemStack getTexture();

    /**
     * <p>卸载插件</p>
     */
    public abstract void disable();

    private static void initStrings() {
        // Seven slots are filled, and the methods above read indexes 0 to 6 by position, so the
        // order here must not change.
        strings = new String[7];
        strings[0] = decodeXor("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptWithDigestKey("", "");
    }

    /**
     * <p>以密钥摘要的前8字节作为DES密钥解密</p>
     */
    private static String decryptDes(String obj, String key) {
        try {
            // DES requires an 8-byte key, so the digest of the key string is cut to its first 8
            // bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure the stack trace is printed and null is stored in the table, so later
            // string concatenations show "null" instead of throwing.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>以完整的密钥摘要作为密钥解密</p>
     */
    private static String decryptWithDigestKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>Base64解码后与密钥逐字符异或</p>
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : obj.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, the character at index 4 is
            // XORed with key character 4 % 3 = 1.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return sb.toString();
    }
}
