// Stand-in for the Bukkit API of a hybrid server (not served here): an online player's permissions.
package org.bukkit.entity;

import java.util.Set;

public class Player {
    private final Set<String> granted;

    public Player(Set<String> granted) {
        this.granted = granted;
    }

    public boolean hasPermission(String permission) {
        return granted.contains(permission);
    }
}
