// Stand-in for NeoForge's payload context (NeoForge is not served here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the client's player on the client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
