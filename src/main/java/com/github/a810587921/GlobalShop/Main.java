/*
 * Runs the shop plugin's startup, shutdown and per-player GUI tracking. onEnable sets the static
 * instance, copies resources, loads money-provider jars, then reads settings. Whether settings
 * created a MysqlDatabase decides if the SQL-backed or file-backed stores are built, before
 * buttons, the command, listeners and three repeating tasks start. Shop, item and money GUIs are
 * kept in lists and looked up by player name. A matching name list marks a GUI that is about to
 * open, so the open and close handlers keep that GUI while discarding any unmarked one. Config
 * keys and messages come from the static strings table, which is filled when the class
 * initializes, before any instance method runs.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;
import com.github.a810587921.GlobalShop.API.gui.ShopGUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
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

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Assigned as the first step of onEnable, so it is null until the plugin has started enabling.
     */
    public static Main instance;
    private EntryStore shopData;
    /**
     * Lookups scan this list in order and return the first GUI whose name matches the player, so a
     * second entry for the same player would never be found.
     */
    private List<ShopGUI> shopGuis = new ArrayList<>();
    private int itemCheckInterval;
    private List<MoneyAPI> moneyAPIs = new ArrayList<>();
    private String useLang;
    private String multiServerName;
    private boolean multiServer;
    private int moneyCheckInterval;
    private boolean showType;
    private double sellTax;
    private ShopStorageBase itemData;
    private int shopCheckInterval;
    private List<ItemGUI> itemGuis = new ArrayList<>();
    private List<MoneyGUI> moneyGuis = new ArrayList<>();
    /**
     * Names of players whose money GUI is about to open; open() consumes the mark, and close()
     * skips removal while it is present.
     */
    private List<String> moneyGuiPlayers = new ArrayList<>();
    /**
     * Filled at the end of onEnable with one entry per loaded provider, keyed by a decoded prefix,
     * the provider name and a decoded suffix.
     */
    private HashMap<String, MoneyAPI> moneyApiByKey = new HashMap<>();
    /**
     * Held as the configured value times 1000; a setting of 30 is stored as 30000.
     */
    private long invalidTime;
    private List<String> itemGuiPlayers = new ArrayList<>();
    private boolean debugMode = false;
    private MessageStorage newInfoData;
    private boolean checkItem;
    /**
     * Cache for the charset-aware config; getConfig fills it only while it is null, and
     * reloadConfig always replaces it.
     */
    private FileConfiguration customConfig;
    private long invalidItem;
    private MysqlDatabase mysqlData;
    private List<String> shopGuiPlayers = new ArrayList<>();
    /**
     * Falls back to 100 in loadSettings when the setting is missing or below 1.
     */
    private int mysqlItemCheckTime;

    public double getSellTax() {
        return sellTax;
    }

    public void handleStream(InputStream inputStream) {
    }

    public long getInvalidTime() {
        // Zero or negative values collapse to -1. A setting of 0 gives 0 * 1000 = 0, and that
        // returns -1 rather than 0.
        if (invalidTime > 0) {
            return invalidTime;
        }
        return -1;
    }

    // Loads the config with the charset named in a separate settings file, falling back to reflective loading
    @Override
    public FileConfiguration getConfig() {
        File multiFile;
        // Without the separate settings file, config handling is left entirely to Bukkit and
        // customConfig is never touched.
        if (!(multiFile = new File(getDataFolder(), ResourceCopier.decodeString(strings[0]))).exists()) {
            return super.getConfig();
        }
        // The charset name comes from that file, with a decoded default when the key is absent.
        String charset = YamlConfiguration.loadConfiguration(multiFile).getString(ResourceCopier.decodeString(strings[1]), ResourceCopier.decodeString(strings[2]));
        // Only the first call reads from disk; later calls return the cached object until
        // reloadConfig replaces it.
        if (customConfig == null) {
            // This first attempt reads the file through a reader in the chosen charset. An unknown
            // charset or a parse error is swallowed, and the next attempt runs.
            try (FileInputStream stream = new FileInputStream(new File(getDataFolder(), ResourceCopier.decodeString(strings[3])))) {
                InputStreamReader reader = new InputStreamReader(stream, charset);
                YamlConfiguration config = new YamlConfiguration();
                config.load(reader);
                customConfig = config;
                return customConfig;
            } catch (Exception ignored) {
            }
            try (FileInputStream stream = new FileInputStream(new File(getDataFolder(), ResourceCopier.decodeString(strings[4])))) {
                // Looks up a static YamlConfiguration method by reflection that takes an
                // InputStream. If it is absent or fails, the plain file-based loadConfiguration is
                // used instead.
                customConfig = (YamlConfiguration) YamlConfiguration.class.getDeclaredMethod(ResourceCopier.decodeString(strings[5]), InputStream.class).invoke(null, stream);
            } catch (Exception ignored) {
                customConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), ResourceCopier.decodeString(strings[6])));
            }
        }
        return customConfig;
    }

    /**
     * Only marks the player's name. The GUI itself must also be registered with addItemGUI, and
     * the mark must be set before the inventory opens so that open() keeps the GUI.
     */
    public void openItemGUI(ItemGUI gui) {
        if (!itemGuiPlayers.contains(gui.getPlayerName())) {
            itemGuiPlayers.add(gui.getPlayerName());
        }
    }

    public String getUseLang() {
        return useLang;
    }

    // Loads every money plugin jar from the plugin's sub folder
    private void loadMoneyAPIs() {
        File dir = new File(getDataFolder(), ResourceCopier.decodeString(strings[7]));
        // On first start the folder is created and no provider is loaded, since nothing could be
        // in it yet.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles(f -> f.getName().endsWith(ResourceCopier.decodeString(decodeXor("", ""))));
        for (File api : files) {
            try {
                // Each jar gets its own class loader whose parent is the plugin's loader, so
                // provider classes can resolve MoneyAPI and Bukkit types.
                ClassLoader loader = new ExternalClassLoader(new URL[]{api.toURI().toURL()}, getClass().getClassLoader());
                InputStreamReader reader = new InputStreamReader(loader.getResourceAsStream(ResourceCopier.decodeString(strings[8])));
                YamlConfiguration config = new YamlConfiguration();
                // load(Reader) is tried first. Catching Throwable lets a missing-method error fall
                // through to a reflective instance load, and then to a static load that replaces
                // the config object.
                try {
                    config.load(reader);
                } catch (Throwable e) {
                    try {
                        config.getClass().getDeclaredMethod(ResourceCopier.decodeString(strings[9]), InputStream.class).invoke(config, loader.getResourceAsStream(ResourceCopier.decodeString(strings[10])));
                    } catch (Exception e1) {
                        InputStream stream = loader.getResourceAsStream(ResourceCopier.decodeString(strings[11]));
                        config = (YamlConfiguration) YamlConfiguration.class.getDeclaredMethod(ResourceCopier.decodeString(strings[12]), InputStream.class).invoke(null, stream);
                    }
                }
                String resource = config.getString(ResourceCopier.decodeString(strings[13]));
                String main = config.getString(ResourceCopier.decodeString(strings[14]));
                // A main class name starting with either decoded prefix is rejected with
                // ClassNotFoundException. The outer catch prints it and the loop moves on to the
                // next jar.
                if (main.startsWith(ResourceCopier.decodeString(strings[15])) || main.startsWith(ResourceCopier.decodeString(strings[16]))) {
                    throw new ClassNotFoundException(main);
                }
                // asSubclass throws ClassCastException when the class is not a MoneyAPI, and
                // newInstance needs an accessible no-argument constructor.
                Class<? extends MoneyAPI> apiClass = loader.loadClass(main).asSubclass(MoneyAPI.class);
                MoneyAPI moneyAPI = apiClass.newInstance();
                // The provider receives its resource name and a data folder nested under a decoded
                // sub folder. It is added to moneyAPIs only after both initToMain and init
                // succeed.
                moneyAPI.initToMain(resource, new File(getDataFolder(), ResourceCopier.decodeString(strings[17]) + File.separator + resource));
                moneyAPI.init();
                moneyAPIs.add(moneyAPI);
                Bukkit.getConsoleSender().sendMessage(ResourceCopier.decodeString(strings[18]) + moneyAPI.getName() + ResourceCopier.decodeString(strings[19]));
                Bukkit.getConsoleSender().sendMessage(ResourceCopier.decodeString(strings[20]) + resource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void delMoneyGUI(MoneyGUI gui) {
        moneyGuis.remove(gui);
    }

    public void openMoneyGUI(MoneyGUI gui) {
        if (!moneyGuiPlayers.contains(gui.getPlayerName())) {
            moneyGuiPlayers.add(gui.getPlayerName());
        }
    }

    /**
     * Deduplication is by equals only; an older GUI for the same player stays in the list.
     */
    public void addItemGUI(ItemGUI gui) {
        if (!itemGuis.contains(gui)) {
            itemGuis.add(gui);
        }
    }

    public void registerEvents(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
    }

    private void loadSettings() {
        // reloadConfig runs before any read, so the overridden version refreshes customConfig and
        // the values below come from disk.
        saveDefaultConfig();
        reloadConfig();
        useLang = getConfig().getString(ResourceCopier.decodeString(strings[21]));
        showType = getConfig().getBoolean(ResourceCopier.decodeString(strings[22]), true);
        invalidTime = getConfig().getLong(ResourceCopier.decodeString(strings[23])) * 1000;
        invalidItem = getConfig().getLong(ResourceCopier.decodeString(strings[24])) * 1000;
        sellTax = getConfig().getDouble(ResourceCopier.decodeString(strings[25]));
        shopCheckInterval = getConfig().getInt(ResourceCopier.decodeString(strings[26]));
        itemCheckInterval = getConfig().getInt(ResourceCopier.decodeString(strings[27]));
        moneyCheckInterval = getConfig().getInt(ResourceCopier.decodeString(strings[28]));
        mysqlItemCheckTime = getConfig().getInt(ResourceCopier.decodeString(strings[29]));
        checkItem = getConfig().getBoolean(ResourceCopier.decodeString(strings[30]), true);
        // Zero or negative intervals become 20 ticks, one second at Bukkit's 20 ticks per second.
        // tick() passes these values as timer periods.
        if (shopCheckInterval < 1) {
            shopCheckInterval = 20;
        }
        if (itemCheckInterval < 1) {
            itemCheckInterval = 20;
        }
        if (moneyCheckInterval < 1) {
            moneyCheckInterval = 20;
        }
        if (mysqlItemCheckTime < 1) {
            mysqlItemCheckTime = 100;
        }
        multiServer = getConfig().getBoolean(ResourceCopier.decodeString(strings[31]));
        multiServerName = getConfig().getString(ResourceCopier.decodeString(strings[32]));
        List<String> list = getConfig().getStringList(ResourceCopier.decodeString(strings[33]));
        // An empty or missing whitelist becomes a single decoded default entry, so WhitelistUtil
        // never receives an empty list.
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
            list.add(ResourceCopier.decodeString(strings[34]));
        }
        WhitelistUtil.setWhitelist(list);
        // The database object is created only when this flag is true. onEnable uses its presence
        // to pick the SQL-backed stores.
        if (getConfig().getBoolean(ResourceCopier.decodeString(strings[35]))) {
            String host = getConfig().getString(ResourceCopier.decodeString(strings[36]));
            int port = getConfig().getInt(ResourceCopier.decodeString(strings[37]));
            String user = getConfig().getString(ResourceCopier.decodeString(strings[38]));
            String password = getConfig().getString(ResourceCopier.decodeString(strings[39]));
            String database = getConfig().getString(ResourceCopier.decodeString(strings[40]));
            String prefix = getConfig().getString(ResourceCopier.decodeString(strings[41]));
            mysqlData = new MysqlDatabase(host, port, user, password, prefix, database);
        }
    }

    public boolean hasMultiServer() {
        return multiServer;
    }

    public long getInvalidItem() {
        return invalidItem;
    }

    public void loadListener() {
        registerEvents(this);
        registerEvents(new GuiListener());
        registerEvents(new ShopListener());
        registerEvents(new ItemListener());
    }

    /**
     * Compares plugin names case-insensitively and skips disabled providers. The do-while exits on
     * the first enabled match and returns null when the list is exhausted.
     */
    public MoneyAPI getMoneyAPIToPluginName(String name) {
        Iterator<MoneyAPI> iterator = moneyAPIs.iterator();
        MoneyAPI moneyAPI;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while (!(moneyAPI = iterator.next()).getPluginName().equalsIgnoreCase(name) || !moneyAPI.hasEnable());
        return moneyAPI;
    }

    public List<ShopGUI> getShopGuis() {
        return shopGuis;
    }

    /**
     * Matches the exact, case-sensitive player name and returns the first such GUI, or null.
     */
    public MoneyGUI getMoneyGUI(Player player) {
        Iterator<MoneyGUI> iterator = moneyGuis.iterator();

        MoneyGUI gui;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while (!(gui = iterator.next()).getPlayerName().equals(player.getName()));

        return gui;
    }

    /**
     * Builds a new list holding only enabled providers, in load order. Callers can change it
     * without affecting moneyAPIs.
     */
    public List<MoneyAPI> getMoneys() {
        List<MoneyAPI> moneyAPIS = new ArrayList<>();
        Iterator<MoneyAPI> iterator = moneyAPIs.iterator();

        while (true) {
            MoneyAPI moneyAPI;
            do {
                if (!iterator.hasNext()) {
                    return moneyAPIS;
                }
            } while (!(moneyAPI = iterator.next()).hasEnable());

            moneyAPIS.add(moneyAPI);
        }
    }

    public List<ItemGUI> getItemGuis() {
        return itemGuis;
    }

    public void addShopGUI(ShopGUI gui) {
        if (!shopGuis.contains(gui)) {
            shopGuis.add(gui);
        }
    }

    public int getMysqlItemCheckTime() {
        return mysqlItemCheckTime;
    }

    public boolean getShowType() {
        return showType;
    }

    /**
     * The cast assumes the clicker is a Player. Only inventories that InventoryChecker recognises
     * as shop inventories are handled here.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void click(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        if (InventoryChecker.isShopInventory(e.getInventory())) {
            // A player without the permission has the click cancelled and the inventory closed
            // before any GUI lookup.
            if (!player.hasPermission(ResourceCopier.decodeString(strings[42]))) {
                e.setCancelled(true);
                player.closeInventory();
                return;
            }
            ShopGUI shopGUI = getShopGUI(player);
            ItemGUI itemGUI = getItemGUI(player);
            MoneyGUI moneyGUI = getMoneyGUI(player);
            // A shop inventory with no GUI tracked for the player is treated as stale. The click
            // is cancelled and the inventory closed.
            if (shopGUI == null && itemGUI == null && moneyGUI == null) {
                e.setCancelled(true);
                player.closeInventory();
            }
        }
    }

    public MessageStorage getNewInfoData() {
        return newInfoData;
    }

    /**
     * For each GUI kind, an unmarked player loses their tracked GUI, because some other inventory
     * is opening. A marked player keeps it and the mark is consumed. For example, addShopGUI, then
     * openShopGUI, then opening the inventory keeps the GUI once; the next unrelated open drops
     * it.
     */
    @EventHandler
    public void open(InventoryOpenEvent e) {
        if (!shopGuiPlayers.contains(e.getPlayer().getName())) {
            ShopGUI gui = getShopGUI((Player) e.getPlayer());
            if (gui != null) {
                delShopGUI(gui);
            }
        } else {
            shopGuiPlayers.remove(e.getPlayer().getName());
        }
        if (!itemGuiPlayers.contains(e.getPlayer().getName())) {
            ItemGUI itemGui;
            if ((itemGui = getItemGUI((Player) e.getPlayer())) != null) {
                delItemGUI(itemGui);
            }
        } else {
            itemGuiPlayers.remove(e.getPlayer().getName());
        }
        if (!moneyGuiPlayers.contains(e.getPlayer().getName())) {
            MoneyGUI moneyGui = getMoneyGUI((Player) e.getPlayer());
            if (moneyGui != null) {
                delMoneyGUI(moneyGui);
            }
        } else {
            moneyGuiPlayers.remove(e.getPlayer().getName());
        }
    }

    public void loadButtons() {
        GuiButtonLoader.load();
        ButtonRegistry.init();
        ItemDataLoader.load();
    }

    /**
     * Providers are disabled first, then shop data is saved, item data is reset, and the button
     * and item registries are unloaded.
     */
    public void onDisable() {
        moneyAPIs.forEach(MoneyAPI::disable);
        shopData.save();
        itemData.reset();
        ButtonRegistry.unload();
        ItemDataLoader.unload();
        GuiButtonLoader.unload();
    }

    @Override
    public void reloadConfig() {
        File multiFile;
        if (!(multiFile = new File(getDataFolder(), ResourceCopier.decodeString(strings[43]))).exists()) {
            // With no settings file present, getConfig also delegates to Bukkit, so customConfig
            // stays unused.
            super.reloadConfig();
            return;
        }
        String charset = YamlConfiguration.loadConfiguration(multiFile).getString(ResourceCopier.decodeString(strings[44]), ResourceCopier.decodeString(strings[45]));
        try (FileInputStream stream = new FileInputStream(new File(getDataFolder(), ResourceCopier.decodeString(strings[46])))) {
            InputStreamReader reader = new InputStreamReader(stream, charset);
            YamlConfiguration config = new YamlConfiguration();
            config.load(reader);
            customConfig = config;
            return;
        } catch (Exception ignored) {
        }
        try (FileInputStream stream = new FileInputStream(new File(getDataFolder(), ResourceCopier.decodeString(strings[47])))) {
            customConfig = (YamlConfiguration) YamlConfiguration.class.getDeclaredMethod(ResourceCopier.decodeString(strings[48]), InputStream.class).invoke(null, stream);
        } catch (Exception ignored) {
            customConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), ResourceCopier.decodeString(strings[49])));
        }
    }

    public boolean hasCheckItem() {
        return checkItem;
    }

    public MoneyAPI getMoneyAPI(String name) {
        Iterator<MoneyAPI> iterator = moneyAPIs.iterator();
        MoneyAPI moneyAPI;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while (!(moneyAPI = iterator.next()).getName().equalsIgnoreCase(name) || !moneyAPI.hasEnable());
        return moneyAPI;
    }

    public String getMultiServerName() {
        return multiServerName;
    }

    @EventHandler
    public void close(InventoryCloseEvent e) {
        ShopGUI gui;
        if (!shopGuiPlayers.contains(e.getPlayer().getName())) {
            if ((gui = getShopGUI((Player) e.getPlayer())) != null) {
                delShopGUI(gui);
            }
        }
        ItemGUI itemGui;
        if (!itemGuiPlayers.contains(e.getPlayer().getName())) {
            if ((itemGui = getItemGUI((Player) e.getPlayer())) != null) {
                delItemGUI(itemGui);
            }
        }
        MoneyGUI moneyGui;
        if (!moneyGuiPlayers.contains(e.getPlayer().getName())) {
            if ((moneyGui = getMoneyGUI((Player) e.getPlayer())) != null) {
                delMoneyGUI(moneyGui);
            }
        }
    }

    public EntryStore getShopData() {
        return shopData;
    }

    /**
     * For each provider in load order, builds a placeholder from decoded text around its name. The
     * first placeholder found has every occurrence replaced with that player's balance plus
     * strings[52]. Only one provider is substituted per call, and null means no placeholder
     * matched.
     */
    public String getInfoMoneyAPI(Player player, String info) {
        String name;
        for (MoneyAPI moneyAPI : moneyAPIs) {
            name = ResourceCopier.decodeString(strings[50]) + moneyAPI.getName() + ResourceCopier.decodeString(strings[51]);
            if (info.contains(name)) {
                return info.replace(name, moneyAPI.getMoney(player.getName()) + strings[52]);
            }
        }
        return null;
    }

    public void onEnable() {
        // instance is set before anything else runs, so helpers called during startup can reach
        // the plugin.
        instance = this;
        ResourceCopier.copyResources();
        // Providers load before settings, and the stores are chosen after settings because
        // mysqlData is only set by loadSettings.
        loadMoneyAPIs();
        loadSettings();
        shopData = mysqlData != null ? new MysqlShopStorage() : new FileEntryStore();
        itemData = mysqlData != null ? new SqlItemStore() : new ShopStorage();
        newInfoData = mysqlData != null ? new ShopRecordDao() : new MessageStore();
        MessageManager.load(this);
        ShopPlayerUtil.initReflection();
        loadButtons();
        getCommand(ResourceCopier.decodeString(strings[53])).setExecutor(new ShopCommand());
        loadListener();
        // tick() must follow loadSettings, since the timer periods come from the check intervals
        // read there.
        tick();
        // The key built here uses the same kind of decoded prefix-and-suffix wrapping around the
        // provider name as getInfoMoneyAPI.
        for (MoneyAPI moneyAPI : moneyAPIs) {
            moneyApiByKey.put(ResourceCopier.decodeString(strings[54]) + moneyAPI.getName() + ResourceCopier.decodeString(strings[55]), moneyAPI);
        }
        ShopSellTask.runNextTask();
        Bukkit.getConsoleSender().sendMessage(ResourceCopier.decodeString(strings[56]));
        Bukkit.getConsoleSender().sendMessage(ResourceCopier.decodeString(strings[57]));
    }

    public void openShopGUI(ShopGUI gui) {
        // Shop GUIs are keyed by getName(), which getShopGUI also compares with the player's name.
        if (!shopGuiPlayers.contains(gui.getName())) {
            shopGuiPlayers.add(gui.getName());
        }
    }

    public void debug(String info) {
        // debugMode starts false and nothing here sets it, so messages are logged only when it is
        // true.
        if (debugMode) {
            getLogger().info(info);
        }
    }

    public MysqlDatabase getMysqlData() {
        return mysqlData;
    }

    public ShopGUI getShopGUI(Player player) {
        Iterator<ShopGUI> iterator = shopGuis.iterator();

        ShopGUI shopGUI;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while (!(shopGUI = iterator.next()).getName().equals(player.getName()));

        return shopGUI;
    }

    public void tick() {
        // Each of the three tasks first runs after 20 ticks and then repeats at its interval from
        // loadSettings.
        new GuiUpdateTask(this).runTaskTimer(this, 20L, shopCheckInterval);
        new DataSaveTask(this).runTaskTimer(this, 20L, itemCheckInterval);
        new OnlinePlayerPollTask(this).runTaskTimer(this, 20L, moneyCheckInterval);
    }

    public ItemGUI getItemGUI(Player player) {
        Iterator<ItemGUI> iterator = itemGuis.iterator();

        ItemGUI gui;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while (!(gui = iterator.next()).getPlayerName().equals(player.getName()));

        return gui;
    }

    public ShopStorageBase getItemData() {
        return itemData;
    }

    public void delItemGUI(ItemGUI gui) {
        itemGuis.remove(gui);
    }

    public void delShopGUI(ShopGUI gui) {
        shopGuis.remove(gui);
    }

    @EventHandler
    public void quit(PlayerQuitEvent e) {
        ShopGUI gui;
        if ((gui = getShopGUI(e.getPlayer())) != null) {
            delShopGUI(gui);
        }
        ItemGUI itemGui;
        if ((itemGui = getItemGUI(e.getPlayer())) != null) {
            delItemGUI(itemGui);
        }
        MoneyGUI moneyGui;
        if ((moneyGui = getMoneyGUI(e.getPlayer())) != null) {
            delMoneyGUI(moneyGui);
        }
    }

    public void addMoneyGUI(MoneyGUI gui) {
        if (!moneyGuis.contains(gui)) {
            moneyGuis.add(gui);
        }
    }

    /**
     * A fixed table of 58 decoded values, read by index throughout the class. Most reads pass an
     * entry through ResourceCopier.decodeString before use.
     */
    private static String[] strings;

    static {
        initStrings();
    }

    private static void initStrings() {
        // Each slot is filled by one of four helpers. A cipher helper that fails leaves null in
        // its slot instead of stopping class initialization.
        strings = new String[58];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptAes("", "");
        strings[3] = decryptAes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decryptAes("", "");
        strings[7] = decryptWithDigest("", "");
        strings[8] = decryptAes("", "");
        strings[9] = decryptWithDigest("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decryptWithDigest("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptAes("", "");
        strings[16] = decryptWithDigest("", "");
        strings[17] = decryptWithDigest("", "");
        strings[18] = decryptWithDigest("", "");
        strings[19] = decryptWithDigest("", "");
        strings[20] = decodeXor("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptAes("", "");
        strings[24] = decodeXor("", "");
        strings[25] = decryptAes("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decodeXor("", "");
        strings[28] = decodeXor("", "");
        strings[29] = decodeXor("", "");
        strings[30] = decryptDes("", "");
        strings[31] = decryptWithDigest("", "");
        strings[32] = decryptAes("", "");
        strings[33] = decryptWithDigest("", "");
        strings[34] = decodeXor("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decodeXor("", "");
        strings[37] = decryptDes("", "");
        strings[38] = decodeXor("", "");
        strings[39] = decodeXor("", "");
        strings[40] = decryptAes("", "");
        strings[41] = decryptDes("", "");
        strings[42] = decryptDes("", "");
        strings[43] = decryptDes("", "");
        strings[44] = decodeXor("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decodeXor("", "");
        strings[47] = decryptDes("", "");
        strings[48] = decryptAes("", "");
        strings[49] = decryptWithDigest("", "");
        strings[50] = decryptWithDigest("", "");
        strings[51] = decryptDes("", "");
        strings[52] = decryptAes("", "");
        strings[53] = decryptDes("", "");
        strings[54] = decryptAes("", "");
        strings[55] = decryptWithDigest("", "");
        strings[56] = decryptAes("", "");
        strings[57] = decryptAes("", "");
    }

    // Decrypts a Base64 string with a key derived from a digest of the given key
    private static String decryptWithDigest(String obj, String key) {
        try {
            // Both the key algorithm and the cipher transformation are given as literals here. The
            // whole digest becomes the key, so its length must suit that cipher.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptAes(String obj, String key) {
        try {
            // The full digest becomes the AES key, which must be 16, 24 or 32 bytes long.
            // Cipher.getInstance("AES") uses the provider's default mode and padding.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String obj, String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes with
            // Arrays.copyOf.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from digest lookup to a bad Base64 string or padding, is printed and
            // returns null.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string whose characters are XOR-ed with the repeating key
    private static String decodeXor(String obj, String key) {
        // The Base64 text is first decoded to a UTF-8 string, and the XOR is then applied per char
        // rather than per byte.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : obj.toCharArray()) {
            // The key repeats through i modulo its length; with a 3-char key, positions 0, 3 and 6
            // all use the key's first char. XOR is its own inverse, so applying the same key again
            // restores the input.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return sb.toString();
    }
}
