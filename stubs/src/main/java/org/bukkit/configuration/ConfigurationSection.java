// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
    Map<String, Object> getValues(boolean deep);

    void set(String path, Object value);
}
