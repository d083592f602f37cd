// Stand-in for the Bukkit API, not the real library: only the members that DataSaver calls.
package org.bukkit;

import java.io.File;
import java.util.UUID;

public interface World {
    String getName();

    UUID getUID();

    File getWorldFolder();
}
