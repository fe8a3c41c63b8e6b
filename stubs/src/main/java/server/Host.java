// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class Host {
    private static final String END_OF_INPUT = new String("end of input");

    private record Loaded(JavaPlugin plugin, String name, String version, URLClassLoader loader) {
    }

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        File serverDir = new File(args.length > 0 ? args[0] : "server");
        String playerName = args.length > 1 ? args[1] : "Steve";
        Logger log = consoleLogger();
        StandInServer server = new StandInServer(log);
        Bukkit.setServer(server);

        File pluginsDir = new File(serverDir, "plugins");
        if (!pluginsDir.isDirectory() && !pluginsDir.mkdirs()) {
            throw new IOException("Could not create " + pluginsDir);
        }
        File[] jars = pluginsDir.listFiles((dir, n) -> n.endsWith(".jar"));
        jars = jars == null ? new File[0] : jars;
        // Plugins load and enable in file-name order, while Bukkit orders them by the depend,
        // softdepend and loadbefore entries of plugin.yml.
        Arrays.sort(jars);
        List<Loaded> plugins = new ArrayList<>();
        for (File jar : jars) {
            Loaded loaded = load(server, pluginsDir, jar, log);
            if (loaded != null) {
                plugins.add(loaded);
            }
        }
        for (Loaded p : plugins) {
            log.info("[" + p.name + "] Enabling " + p.name + " v" + p.version);
            try {
                p.plugin.onEnable();
            } catch (Throwable e) {
                log.log(Level.SEVERE, p.name + " failed to enable", e);
            }
        }

        StandInPlayer player = server.addPlayer(playerName);
        player.setOp(true);
        log.info(playerName + " joined the game");

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException e) {
                log.log(Level.SEVERE, "Could not read standard input", e);
            } finally {
                input.add(END_OF_INPUT);
            }
        }, "Stand-in console reader");
        reader.setDaemon(true);
        reader.start();

        StandInScheduler scheduler = server.getScheduler();
        long nextTick = System.nanoTime();
        for (boolean running = true; running; ) {
            scheduler.tick();
            for (String line; running && (line = input.poll()) != null; ) {
                running = line != END_OF_INPUT;
                if (running) {
                    // Each console line runs as the op player, not as the console sender that runs
                    // console commands on a Bukkit server.
                    runCommand(plugins, player, line, log);
                }
            }
            nextTick += TimeUnit.MILLISECONDS.toNanos(StandInScheduler.MILLIS_PER_TICK);
            long wait = nextTick - System.nanoTime();
            if (running && wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }

        for (int i = plugins.size() - 1; i >= 0; i--) {
            Loaded p = plugins.get(i);
            log.info("[" + p.name + "] Disabling " + p.name + " v" + p.version);
            try {
                p.plugin.onDisable();
            } catch (Throwable e) {
                log.log(Level.SEVERE, p.name + " failed to disable", e);
            }
        }
        scheduler.shutdown();
        for (Loaded p : plugins) {
            p.loader.close();
        }
        System.out.flush();
        System.exit(0);
    }

    private static Loaded load(StandInServer server, File pluginsDir, File jar, Logger log) {
        URLClassLoader loader = null;
        try {
            Object yaml;
            try (JarFile file = new JarFile(jar)) {
                JarEntry entry = file.getJarEntry("plugin.yml");
                if (entry == null) {
                    throw new IllegalArgumentException("no plugin.yml");
                }
                yaml = new Yaml(new SafeConstructor(new LoaderOptions()))
                        .load(new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8));
            }
            if (!(yaml instanceof Map<?, ?> description)) {
                throw new IllegalArgumentException("plugin.yml is not a map");
            }
            String name = required(description, "name");
            String version = required(description, "version");
            String main = required(description, "main");
            List<String> commands = new ArrayList<>();
            if (description.get("commands") instanceof Map<?, ?> declared) {
                declared.keySet().forEach(key -> commands.add(String.valueOf(key)));
            }
            loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
            Class<?> mainClass = Class.forName(main, true, loader);
            if (!JavaPlugin.class.isAssignableFrom(mainClass)) {
                throw new IllegalArgumentException(main + " is not a JavaPlugin");
            }
            JavaPlugin plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
            // Only name, version, main and the command names are read from plugin.yml; aliases,
            // permissions, usage and dependencies declared there have no effect, unlike on Bukkit.
            plugin.init(server, name, new File(pluginsDir, name), loader, commands);
            return new Loaded(plugin, name, version, loader);
        } catch (Throwable e) {
            log.log(Level.SEVERE, jar.getName() + " is not a plug-in", e);
            if (loader != null) {
                try {
                    loader.close();
                } catch (IOException ignored) {
                    // nothing more to release
                }
            }
            return null;
        }
    }

    private static String required(Map<?, ?> description, String key) {
        Object value = description.get(key);
        if (value == null) {
            throw new IllegalArgumentException("plugin.yml has no " + key);
        }
        return String.valueOf(value);
    }

    private static void runCommand(List<Loaded> plugins, StandInPlayer player, String line, Logger log) {
        String commandLine = line.startsWith("/") ? line.substring(1) : line;
        if (commandLine.trim().isEmpty()) {
            return;
        }
        String[] words = commandLine.split(" ");
        // The first plugin that declared the name wins and no permission is checked, where
        // Bukkit's command map also tests the command's permission and resolves aliases and
        // plugin-prefixed names.
        for (Loaded p : plugins) {
            PluginCommand command = p.plugin.getCommand(words[0]);
            if (command != null) {
                try {
                    command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (Throwable e) {
                    log.log(Level.SEVERE, "Command '" + commandLine + "' of " + p.name + " failed", e);
                    player.sendMessage("The command failed");
                }
                return;
            }
        }
        player.sendMessage("No command '" + words[0] + "'");
    }

    private static Logger consoleLogger() {
        Logger log = Logger.getLogger("StandInServer");
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        SimpleFormatter messages = new SimpleFormatter();
        Handler console = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String text = "[" + LocalTime.now().format(time) + " " + record.getLevel().getName() + "]: "
                        + messages.formatMessage(record);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text += System.lineSeparator() + trace.toString().stripTrailing();
                }
                System.out.println(text);
                System.out.flush();
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        };
        console.setLevel(Level.INFO);
        log.addHandler(console);
        return log;
    }
}
