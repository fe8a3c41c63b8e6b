// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    String getName();

    Server getServer();
}
