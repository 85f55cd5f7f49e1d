package dev.cynotro.dat.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.cynotro.dat.data.TornadoDatabase;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler;
import dev.cynotro.dat.util.PermissionHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tordb: opens the public view of the tornado database.
 * Gated by the database permission when the config requires it.
 */
public class TordbCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tordb")
            .requires(PermissionHelper::canViewDatabase)
            .executes(TordbCommand::openDatabase));
    }

    private static int openDatabase(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        // The view is a client screen, so a non-player source has nothing to show it on.
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command must be used by a player."));
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;

        TornadoDatabase db = TornadoDatabase.getOrCreate(player.getServer());
        DamageAssessmentNetworkHandler.sendDatabaseEntries(player, db.getEntries());
        return 1;
    }
}
