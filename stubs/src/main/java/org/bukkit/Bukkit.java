// Stand-in for the Bukkit API of a hybrid server (not served here): players and their permissions come from
// a table that the host or a test fills.
package org.bukkit;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class Bukkit {
    /** The online players' granted permission nodes, by UUID. */
    public static final Map<UUID, Set<String>> PERMISSIONS = new ConcurrentHashMap<>();

    private Bukkit() {}

    public static Player getPlayer(UUID uuid) {
        Set<String> granted = PERMISSIONS.get(uuid);
        return granted == null ? null : new Player(granted);
    }
}
