/*
 * Checks where PermissionHelper gets a player's rights, using LuckPerms registered through
 * reflection and the Bukkit permission map of the test setup. A registered LuckPerms answer
 * decides first, then a Bukkit entry, then the operator level. The console passes the admin
 * command.
 */
package dev.cynotro.dat.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.dat.HostTestBase;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.util.Tristate;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PermissionHelperTest extends HostTestBase {
    private static final String ADMIN = "pmwu.dat.admin";

    /** A LuckPerms whose every user holds exactly the given nodes. */
    @SuppressWarnings("unchecked")
    private static <T> T luckPerms(Class<T> type, Set<String> nodes) {
        // Every method other than checkPermission returns another such proxy, typed to that
        // method's return type. Any chain of lookups therefore ends at a checkPermission answered
        // TRUE or FALSE from the node set.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                method.getName().equals("checkPermission") ? Tristate.of(nodes.contains((String) args[0]))
                        : luckPerms(method.getReturnType(), nodes));
    }

    private static void provide(LuckPerms luckPerms) throws Exception {
        // register and unregister on LuckPermsProvider are not public, so they are looked up and
        // made accessible. A null argument selects unregister.
        Method method = LuckPermsProvider.class.getDeclaredMethod(luckPerms == null ? "unregister" : "register",
                luckPerms == null ? new Class<?>[0] : new Class<?>[] {LuckPerms.class});
        method.setAccessible(true);
        method.invoke(null, luckPerms == null ? new Object[0] : new Object[] {luckPerms});
    }

    @BeforeEach
    @AfterEach
    void noBackends() throws Exception {
        provide(null);
        Bukkit.PERMISSIONS.clear();
        // The static luckPermsAvailable field is reset to null as well, so a value recorded in one
        // test does not carry into the next.
        var probed = PermissionHelper.class.getDeclaredField("luckPermsAvailable");
        probed.setAccessible(true);
        probed.set(null, null);
    }

    private ServerPlayer player(String name) {
        // Running a line as the player makes them the current client player, which the host hands
        // out as a ServerPlayer.
        run(name + " use");
        return (ServerPlayer) Minecraft.getInstance().player;
    }

    @Test
    void adminRightsComeFromConsoleOperatorOrNode() {
        assertTrue(run("console /tordbadmin delete none").contains("Entry not found: none"));
        assertTrue(run("bob /tordbadmin delete none").contains("error: Unknown or incomplete command"));
        // A Bukkit node alone is enough to reach the admin command.
        Bukkit.PERMISSIONS.put(player("bob").getUUID(), Set.of(ADMIN));
        assertTrue(run("bob /tordbadmin delete none").contains("Entry not found: none"));
        assertTrue(run("carol op", "carol /tordbadmin delete none").contains("Entry not found: none"));
    }

    @Test
    void asksLuckPermsThenBukkitThenOperatorLevel() throws Exception {
        ServerPlayer bob = player("bob");
        ServerPlayer carol = player("carol");
        carol.setPermissionLevel(2);
        Bukkit.PERMISSIONS.put(bob.getUUID(), Set.of(ADMIN));
        provide(luckPerms(LuckPerms.class, Set.of()));
        // An empty LuckPerms answers false, overriding both bob's Bukkit node and carol's operator
        // level 2.
        assertFalse(PermissionHelper.hasPermission(bob, ADMIN));
        assertFalse(PermissionHelper.hasPermission(carol, ADMIN));
        provide(luckPerms(LuckPerms.class, Set.of(ADMIN)));
        assertTrue(PermissionHelper.hasPermission(bob, ADMIN));

        provide(null);
        // With LuckPerms gone, the Bukkit node grants bob the right.
        assertTrue(PermissionHelper.hasPermission(bob, ADMIN));
        provide(luckPerms(LuckPerms.class, Set.of()));
        // Registering LuckPerms again after a check has run without it is expected not to change
        // the answer, so bob still passes through Bukkit. Because of this, noBackends resets
        // luckPermsAvailable between tests.
        assertTrue(PermissionHelper.hasPermission(bob, ADMIN));
        // An empty Bukkit entry denies carol despite her operator level; once the entry is
        // removed, level 2 grants the node.
        Bukkit.PERMISSIONS.put(carol.getUUID(), Set.of());
        assertFalse(PermissionHelper.hasPermission(carol, ADMIN));
        Bukkit.PERMISSIONS.remove(carol.getUUID());
        assertTrue(PermissionHelper.hasPermission(carol, ADMIN));
        // A player with no rights of any kind is refused, and so is a null player.
        assertFalse(PermissionHelper.hasPermission(player("dave"), ADMIN));
        assertFalse(PermissionHelper.hasPermission(null, ADMIN));
    }
}
