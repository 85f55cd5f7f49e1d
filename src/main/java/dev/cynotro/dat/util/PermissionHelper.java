package dev.cynotro.dat.util;

import dev.cynotro.dat.Config;
import dev.cynotro.dat.DamageAssessmentToolkit;

import java.lang.reflect.Method;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Centralized helper for checking player permissions.
 * Uses LuckPerms API when available, then Bukkit, and falls back to OP level 2+.
 */
public class PermissionHelper {

    /**
     * Null means not yet probed; the first check stores the result for all later calls.
     */
    private static Boolean luckPermsAvailable = null;
    private static Boolean bukkitAvailable = null;
    private static boolean initialized = false;

    /**
     * Initialize the permission helper.
     * Checks for available permission plugins and logs the result once.
     */
    public static void initialize() {
        // Only the first call logs which permission backend was detected; later calls do nothing.
        if (initialized) {
            return;
        }
        initialized = true;

        if (isLuckPermsAvailable()) {
            DamageAssessmentToolkit.LOGGER.info("LuckPerms detected - permission nodes enabled");
        } else if (isBukkitAvailable()) {
            DamageAssessmentToolkit.LOGGER.info("Bukkit API detected - permission nodes enabled (hybrid server)");
        } else {
            DamageAssessmentToolkit.LOGGER.info("No permission plugin found - will use OP level 2+ as fallback when permissions are required");
        }
    }

    /**
     * Check if LuckPerms API is available.
     */
    public static boolean isLuckPermsAvailable() {
        // The class lookup runs once, and its result is reused for every later permission check.
        if (luckPermsAvailable == null) {
            try {
                Class.forName("net.luckperms.api.LuckPermsProvider");
                luckPermsAvailable = true;
            } catch (ClassNotFoundException e) {
                luckPermsAvailable = false;
            }
        }
        return luckPermsAvailable;
    }

    /**
     * Check if Bukkit API is available (indicates hybrid server).
     */
    public static boolean isBukkitAvailable() {
        if (bukkitAvailable == null) {
            try {
                Class.forName("org.bukkit.Bukkit");
                bukkitAvailable = true;
            } catch (ClassNotFoundException e) {
                bukkitAvailable = false;
            }
        }
        return bukkitAvailable;
    }

    /**
     * Check if a permission-based system (LuckPerms or Bukkit) is available.
     */
    public static boolean isPermissionSystemAvailable() {
        return isLuckPermsAvailable() || isBukkitAvailable();
    }

    // ===== Public API =====

    /**
     * Check if a player can use the toolkit.
     * 
     * @param player The player to check
     * @return true if the player has permission to use the toolkit
     */
    public static boolean canUseToolkit(ServerPlayer player) {
        // With the requirement turned off, every player passes, whichever permission backend is
        // present.
        if (!Config.REQUIRE_TOOLKIT_PERMISSION.get()) {
            return true; // Permission check disabled
        }
        return hasPermission(player, Config.TOOLKIT_PERMISSION_NODE.get());
    }

    /**
     * Check if a player can view the public database.
     * 
     * @param player The player to check
     * @return true if the player has permission to view the public database
     */
    public static boolean canViewDatabase(ServerPlayer player) {
        if (!Config.REQUIRE_DATABASE_PERMISSION.get()) {
            return true; // Permission check disabled
        }
        return hasPermission(player, Config.DATABASE_PERMISSION_NODE.get());
    }

    /**
     * Check if a CommandSourceStack can view the database.
     * Convenience method for commands.
     * 
     * @param source The command source
     * @return true if the source has permission to view the database
     */
    public static boolean canViewDatabase(CommandSourceStack source) {
        // Checked first so that a disabled requirement skips the entity lookup.
        if (!Config.REQUIRE_DATABASE_PERMISSION.get()) {
            return true;
        }
        
        if (source.getEntity() instanceof ServerPlayer player) {
            return canViewDatabase(player);
        }
        
        // Non-player sources (console, command blocks) are allowed
        return true;
    }

    /**
     * Check if a player has a specific permission node.
     * 
     * @param player The player to check
     * @param permission The permission node
     * @return true if the player has the permission
     */
    public static boolean hasPermission(ServerPlayer player, String permission) {
        // A missing player is always denied, before any backend is asked.
        if (player == null) {
            return false;
        }

        // Try LuckPerms first
        if (isLuckPermsAvailable()) {
            try {
                return LuckPermsChecker.hasPermission(player.getUUID(), permission);
            } catch (Throwable t) {
                if (Config.isDebugLoggingEnabled()) {
                    DamageAssessmentToolkit.LOGGER.warn("LuckPerms check failed: {}", t.getMessage());
                }
                // After one failure, LuckPerms is skipped for every later check, so those checks
                // go to Bukkit or OP level.
                luckPermsAvailable = false;
            }
        }

        // Try Bukkit next (for hybrid servers)
        if (isBukkitAvailable()) {
            try {
                Boolean result = checkBukkitPermission(player, permission);
                // Null means Bukkit could not answer, such as an unknown player, so the check
                // falls through to OP level 2.
                if (result != null) {
                    return result;
                }
            } catch (Throwable t) {
                if (Config.isDebugLoggingEnabled()) {
                    DamageAssessmentToolkit.LOGGER.warn("Bukkit permission check failed: {}", t.getMessage());
                }
            }
        }

        // Fallback to OP level 2+
        return player.hasPermissions(2);
    }

    /**
     * Check permission using Bukkit API via reflection.
     * This allows the mod to work on hybrid servers.
     */
    private static Boolean checkBukkitPermission(ServerPlayer player, String permission) {
        try {
            // Get the Bukkit player via reflection
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
            Method getPlayerMethod = bukkitClass.getMethod("getPlayer", UUID.class);
            // A static method is invoked with a null target; the online player is looked up by
            // UUID.
            Object bukkitPlayer = getPlayerMethod.invoke(null, player.getUUID());
            
            if (bukkitPlayer == null) {
                // Player not found via Bukkit
                return null;
            }
            
            // Check permission via Bukkit Permissible interface
            Method hasPermissionMethod = bukkitPlayer.getClass().getMethod("hasPermission", String.class);
            // The reflective call returns the boolean boxed, so the cast cannot lose a false
            // result.
            return (Boolean) hasPermissionMethod.invoke(bukkitPlayer, permission);
            
        } catch (ClassNotFoundException e) {
            // Bukkit not available
            bukkitAvailable = false;
            return null;
        } catch (Exception e) {
            // Other reflection failures leave Bukkit enabled, so the next check tries it again.
            return null;
        }
    }

    /**
     * Inner class to handle LuckPerms API access.
     * Separated to avoid ClassNotFoundException on servers without LuckPerms.
     */
    private static class LuckPermsChecker {
        /**
         * A user who is not cached is loaded on demand, and the join blocks the calling thread
         * until loading finishes.
         */
        static boolean hasPermission(UUID playerUuid, String permission) {
            LuckPerms luckPerms = LuckPermsProvider.get();
            User user = luckPerms.getUserManager().getUser(playerUuid);
            if (user == null) {
                user = luckPerms.getUserManager().loadUser(playerUuid).join();
            }
            // If loading still yields no user, permission is denied instead of falling back to OP
            // level.
            if (user == null) {
                return false;
            }
            CachedPermissionData permissionData = user.getCachedData().getPermissionData();
            // An undefined node is treated as false here, not as a fallback to OP level.
            return permissionData.checkPermission(permission).asBoolean();
        }
    }
}
