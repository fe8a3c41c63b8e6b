// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private static final String CONFIG_NAME = "config.yml";

    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public JavaPlugin() {
    }

    /**
     * Public and fed plain values here; Bukkit sets a JavaPlugin up through its own plugin loader
     * from a PluginDescriptionFile.
     */
    public final void init(Server server, String name, File dataFolder, ClassLoader loader, Collection<String> commandNames) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader != null ? loader : getClass().getClassLoader();
        this.logger = new PrefixLogger(name, server == null ? null : server.getLogger());
        if (commandNames != null) {
            for (String commandName : commandNames) {
                commands.put(commandName.toLowerCase(Locale.ROOT), new PluginCommand());
            }
        }
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * No defaults are attached, while Bukkit's reloadConfig also sets the jar's config.yml as the
     * configuration's defaults.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, CONFIG_NAME));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, CONFIG_NAME);
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource(CONFIG_NAME)) {
            if (in == null) {
                throw new IllegalArgumentException("the plug-in jar holds no " + CONFIG_NAME);
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Saving " + file + " failed", e);
        }
    }

    public InputStream getResource(String filename) {
        URL url = loader.getResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only names given to init match, in lower case; Bukkit asks the server, which also resolves
     * aliases and the plugin-name-prefixed form.
     */
    public PluginCommand getCommand(String name) {
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    private static final class PrefixLogger extends Logger {
        private final String prefix;

        PrefixLogger(String name, Logger parent) {
            super(name, null);
            this.prefix = "[" + name + "] ";
            setParent(parent != null ? parent : Logger.getLogger(""));
            setLevel(Level.ALL);
        }

        @Override
        public void log(LogRecord record) {
            record.setMessage(prefix + record.getMessage());
            super.log(record);
        }
    }
}
