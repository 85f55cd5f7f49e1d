// Stand-in for NeoForge's packet distributor (NeoForge is not served here): client and integrated server share
// one JVM, so a payload is encoded, decoded and handled at once.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sends from the client; the server sees the client's player as the sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.deliver(payload, Minecraft.getInstance().player, true);
    }

    /** Sends to a player's client; dropped unless the client is logged in as that player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (Minecraft.getInstance().player == player) {
            PayloadRegistrar.deliver(payload, player, false);
        }
    }
}
