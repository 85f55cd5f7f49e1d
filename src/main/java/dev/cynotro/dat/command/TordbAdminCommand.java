/*
 * Registers a server command that lets admins inspect and change the shared tornado database: open
 * it in a client view, change an entry's rating, delete an entry or one of its reviews, or wipe
 * everything. Every branch goes through one permission check. Each handler looks up the server's
 * TornadoDatabase, finds the first entry whose eventId matches case-insensitively, and then
 * changes it by its entryId. Handlers return 1 on success and 0 on failure as the Brigadier
 * result, and success messages are also sent to other admins.
 */
package dev.cynotro.dat.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.cynotro.dat.data.SubmissionReview;
import dev.cynotro.dat.data.TornadoDatabase;
import dev.cynotro.dat.data.TornadoEntry;
import dev.cynotro.dat.data.TornadoRating;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler;
import dev.cynotro.dat.util.PermissionHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin commands for managing the tornado database.
 * Requires permission: pmwu.dat.admin
 */
public class TordbAdminCommand {
    
    /**
     * Permission node checked by hasAdminPermission when a player lacks operator level 2.
     */
    public static final String ADMIN_PERMISSION = "pmwu.dat.admin";
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires guard on the root node covers every subcommand below it. eventId and
        // reviewerName use string(), so they accept quoted values with spaces, while rating uses
        // word(). Wiping the database needs the extra literal, as in "tordbadmin clear confirm".
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("tordbadmin")
            .requires(TordbAdminCommand::hasAdminPermission)
            .executes(TordbAdminCommand::openAdminDatabase)
            
            .then(Commands.literal("edit")
                .then(Commands.argument("eventId", StringArgumentType.string())
                    .suggests(EVENT_ID_SUGGESTIONS)
                    .then(Commands.argument("rating", StringArgumentType.word())
                        .suggests(RATING_SUGGESTIONS)
                        .executes(ctx -> editRating(ctx, 
                            StringArgumentType.getString(ctx, "eventId"),
                            StringArgumentType.getString(ctx, "rating"))))))
            
            .then(Commands.literal("delete")
                .then(Commands.argument("eventId", StringArgumentType.string())
                    .suggests(EVENT_ID_SUGGESTIONS)
                    .executes(ctx -> deleteEntry(ctx, 
                        StringArgumentType.getString(ctx, "eventId")))))
            
            .then(Commands.literal("deletereview")
                .then(Commands.argument("eventId", StringArgumentType.string())
                    .suggests(EVENT_ID_SUGGESTIONS)
                    .then(Commands.argument("reviewerName", StringArgumentType.string())
                        .executes(ctx -> deleteReview(ctx, 
                            StringArgumentType.getString(ctx, "eventId"),
                            StringArgumentType.getString(ctx, "reviewerName"))))))
            
            .then(Commands.literal("clear")
                .then(Commands.literal("confirm")
                    .executes(TordbAdminCommand::clearAll)));
        
        // The suggestion providers are static fields declared further down. Class initialization
        // fills them before this static method can run, so they are never null here.
        dispatcher.register(command);
    }
    
    /**
     * Check if the source has admin permission.
     * Works for players (checks pmwu.dat.admin or OP level 2+),
     * and console (always allowed).
     */
    private static boolean hasAdminPermission(CommandSourceStack source) {
        // Console always has permission
        if (!source.isPlayer()) {
            return true;
        }
        
        ServerPlayer player = source.getPlayer();
        // A source that reports itself as a player but yields no player is refused rather than
        // treated like the console.
        if (player == null) {
            return false;
        }
        
        // Check OP level first (fast)
        if (player.hasPermissions(2)) {
            return true;
        }
        
        // Check permission node
        return PermissionHelper.hasPermission(player, ADMIN_PERMISSION);
    }
    
    /**
     * Handles the bare command with no subcommand. It needs a player because the result is a
     * client screen, not chat text.
     */
    private static int openAdminDatabase(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal(
                "This command must be used by a player. Use subcommands for console."));
            return 0;
        }
        
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;
        
        // Get all entries from server database
        TornadoDatabase db = TornadoDatabase.getOrCreate(player.getServer());
        // All entries are sent, not a filtered subset, so the client admin view shows the whole
        // database.
        List<TornadoEntry> entries = db.getEntries();
        
        // Sync to client as admin view
        DamageAssessmentNetworkHandler.sendDatabaseEntriesAdmin(player, entries);
        
        return 1;
    }
    
    private static int editRating(CommandContext<CommandSourceStack> ctx, String eventId, String ratingStr) {
        CommandSourceStack source = ctx.getSource();
        
        // Parse the rating
        TornadoRating newRating;
        try {
            // Upper-casing makes the match ignore case, so "ef3" finds a constant named EF3. Any
            // other spelling makes valueOf throw, and the catch lists every constant name.
            newRating = TornadoRating.valueOf(ratingStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal(
                "Invalid rating. Valid options: " + 
                Arrays.stream(TornadoRating.values())
                    .map(Enum::name)
                    .collect(Collectors.joining(", "))));
            return 0;
        }
        
        // Find the entry
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        // eventId is not unique, since the suggestions remove duplicates. When several entries
        // share one, only the first in list order is changed.
        Optional<TornadoEntry> entryOpt = db.getEntries().stream()
            .filter(e -> e.eventId().equalsIgnoreCase(eventId))
            .findFirst();
        
        if (entryOpt.isEmpty()) {
            source.sendFailure(Component.literal("Entry not found: " + eventId));
            return 0;
        }
        
        TornadoEntry oldEntry = entryOpt.get();
        // The old rating is read before the update so the message can show both old and new
        // values.
        TornadoRating oldRating = oldEntry.rating();
        
        // Update the rating
        boolean success = db.updateEntryRating(oldEntry.entryId(), newRating);
        
        if (success) {
            // The second argument, true, also sends the message to other operators, so every admin
            // change is visible to them.
            source.sendSuccess(() -> Component.literal(
                String.format("Updated entry '%s' rating from %s to %s",
                    eventId, oldRating.getDisplayName(), newRating.getDisplayName())),
                true);
            return 1;
        } else {
            source.sendFailure(Component.literal("Failed to update entry."));
            return 0;
        }
    }
    
    private static int deleteEntry(CommandContext<CommandSourceStack> ctx, String eventId) {
        CommandSourceStack source = ctx.getSource();
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        Optional<TornadoEntry> entryOpt = db.getEntries().stream()
            .filter(e -> e.eventId().equalsIgnoreCase(eventId))
            .findFirst();
        
        if (entryOpt.isEmpty()) {
            source.sendFailure(Component.literal("Entry not found: " + eventId));
            return 0;
        }
        
        // The entry is kept after removal so the message can still report its rating and
        // submitter.
        TornadoEntry entry = entryOpt.get();
        boolean success = db.removeEntry(entry.entryId());
        
        if (success) {
            source.sendSuccess(() -> Component.literal(
                String.format("Deleted entry '%s' (%s) submitted by %s",
                    eventId, entry.rating().getDisplayName(), entry.submitterName())),
                true);
            return 1;
        } else {
            source.sendFailure(Component.literal("Failed to delete entry."));
            return 0;
        }
    }
    
    private static int deleteReview(CommandContext<CommandSourceStack> ctx, String eventId, String reviewerName) {
        CommandSourceStack source = ctx.getSource();
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        Optional<TornadoEntry> entryOpt = db.getEntries().stream()
            .filter(e -> e.eventId().equalsIgnoreCase(eventId))
            .findFirst();
        
        if (entryOpt.isEmpty()) {
            source.sendFailure(Component.literal("Entry not found: " + eventId));
            return 0;
        }
        
        TornadoEntry entry = entryOpt.get();
        
        // A null review list is treated the same as an empty one.
        if (entry.reviews() == null || entry.reviews().isEmpty()) {
            source.sendFailure(Component.literal("Entry has no reviews."));
            return 0;
        }
        
        // Find the review by reviewer name
        Optional<SubmissionReview> reviewOpt = entry.reviews().stream()
            .filter(r -> r.reviewerName().equalsIgnoreCase(reviewerName))
            .findFirst();
        
        if (reviewOpt.isEmpty()) {
            source.sendFailure(Component.literal("Review by '" + reviewerName + "' not found."));
            return 0;
        }
        
        // The removal uses the review's own id, not the name typed, so a second review by the same
        // name is left in place.
        boolean success = db.removeReviewFromEntry(entry.entryId(), reviewOpt.get().reviewId());
        
        if (success) {
            source.sendSuccess(() -> Component.literal(
                String.format("Deleted review by '%s' from entry '%s'", reviewerName, eventId)),
                true);
            return 1;
        } else {
            source.sendFailure(Component.literal("Failed to delete review."));
            return 0;
        }
    }
    
    private static int clearAll(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        // The count is read before clearing so the message reports how many entries there were.
        // For example, 12 entries give "Cleared all 12 entries".
        int count = db.getEntryCount();
        db.clearAll();
        
        source.sendSuccess(() -> Component.literal(
            String.format("Cleared all %d entries from the tornado database.", count)),
            true);
        return 1;
    }
    
    // ==================== Suggestion Providers ====================
    
    private static final SuggestionProvider<CommandSourceStack> RATING_SUGGESTIONS = (ctx, builder) -> {
        // Suggests every constant name in declaration order. Typing a partial name narrows the
        // list through the builder's remaining input.
        return SharedSuggestionProvider.suggest(
            Arrays.stream(TornadoRating.values())
                .map(Enum::name)
                .collect(Collectors.toList()),
            builder);
    };
    
    private static final SuggestionProvider<CommandSourceStack> EVENT_ID_SUGGESTIONS = (ctx, builder) -> {
        // Without a server there is no database to read, so an empty suggestion list is returned.
        if (ctx.getSource().getServer() != null) {
            // Entries that share an eventId would otherwise make the same suggestion appear more
            // than once, so duplicates are dropped.
            List<String> eventIds = TornadoDatabase.getOrCreate(ctx.getSource().getServer())
                .getEntries().stream()
                .map(TornadoEntry::eventId)
                .distinct()
                .collect(Collectors.toList());
            
            return SharedSuggestionProvider.suggest(eventIds, builder);
        }
        return builder.buildFuture();
    };
}
