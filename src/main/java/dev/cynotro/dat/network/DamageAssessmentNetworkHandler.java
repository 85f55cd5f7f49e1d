/*
 * Defines the custom packets exchanged between the tornado damage assessment client and the
 * server, registers them with NeoForge, and handles each packet that arrives. Clients send new
 * assessments, reviews, database requests and admin delete or accept actions. The server checks
 * each one, updates the persistent TornadoDatabase, fires quest bridge hooks and answers with a
 * SubmissionResultPacket carrying a success flag and a message. The server sends the entry list
 * and an open-GUI signal the other way, and the client hands these to ClientNetworkHandlers. Each
 * packet record's encode and decode must read and write the same fields in the same order, and
 * count prefixes go through readCount.
 */
package dev.cynotro.dat.network;

import dev.cynotro.dat.Config;
import dev.cynotro.dat.DamageAssessmentToolkit;
import dev.cynotro.dat.QuestBridgeHooks;
import dev.cynotro.dat.client.ClientNetworkHandlers;
import dev.cynotro.dat.data.SubmissionReview;
import dev.cynotro.dat.data.TornadoDatabase;
import dev.cynotro.dat.data.TornadoEntry;
import dev.cynotro.dat.data.TornadoRating;
import dev.cynotro.dat.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network payload handlers for the tornado damage assessment system.
 *
 * This class defines all packet payloads and their handlers for client-server communication.
 */
public class DamageAssessmentNetworkHandler {

    /**
     * Permission node checked through PermissionHelper as an alternative to operator level 2, both
     * for admin reviews and for admin delete/accept actions.
     */
    private static final String ADMIN_PERMISSION = "pmwu.dat.admin";

    /**
     * Register all network payloads
     */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar namespace matches the "pmwudat" namespace used by every payload Type
        // below, and the version string is attached to all of these payloads, so a peer must
        // register the same version for them to be negotiated.
        PayloadRegistrar registrar = event.registrar("pmwudat")
                .versioned("1.1.0");

        // Client -> Server packets
        registrar.playToServer(
            SubmitAssessmentPacket.TYPE,
            SubmitAssessmentPacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleSubmitAssessment
        );

        // Carries no data; the server answers it with a DatabaseEntriesPacket built from the
        // current database.
        registrar.playToServer(
            RequestDatabasePacket.TYPE,
            RequestDatabasePacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleRequestDatabase
        );

        // The isAdmin flag in this packet is only a request; handleSubmitReview grants admin
        // rights after checking them on the server.
        registrar.playToServer(
            SubmitReviewPacket.TYPE,
            SubmitReviewPacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleSubmitReview
        );

        // Delete and accept actions; handleAdminAction rejects these unless the sender passes the
        // permission check.
        registrar.playToServer(
            AdminActionPacket.TYPE,
            AdminActionPacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleAdminAction
        );

        // Server -> Client packets - only register client handlers on client side
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Only the client registers the real handlers, because they call @OnlyIn(Dist.CLIENT)
            // methods that do not exist on a dedicated server.
            registrar.playToClient(
                DatabaseEntriesPacket.TYPE,
                DatabaseEntriesPacket.STREAM_CODEC,
                DamageAssessmentNetworkHandler::handleDatabaseEntriesClient
            );

            registrar.playToClient(
                SubmissionResultPacket.TYPE,
                SubmissionResultPacket.STREAM_CODEC,
                DamageAssessmentNetworkHandler::handleSubmissionResultClient
            );

            registrar.playToClient(
                OpenAssessmentGuiPacket.TYPE,
                OpenAssessmentGuiPacket.STREAM_CODEC,
                DamageAssessmentNetworkHandler::handleOpenGuiClient
            );
        } else {
            // Register no-op handlers on server - these should never be received
            registrar.playToClient(
                DatabaseEntriesPacket.TYPE,
                DatabaseEntriesPacket.STREAM_CODEC,
                (payload, context) -> {}
            );

            // The server still registers every client-bound type with its codec so it can encode
            // and send them, and the empty handlers keep client classes out of the server's call
            // graph.
            registrar.playToClient(
                SubmissionResultPacket.TYPE,
                SubmissionResultPacket.STREAM_CODEC,
                (payload, context) -> {}
            );

            registrar.playToClient(
                OpenAssessmentGuiPacket.TYPE,
                OpenAssessmentGuiPacket.STREAM_CODEC,
                (payload, context) -> {}
            );
        }

        // Logged once when the handlers are registered.
        DamageAssessmentToolkit.LOGGER.info("Damage assessment network packets registered (v1.1.0 with admin actions)");
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleDatabaseEntriesClient(DatabaseEntriesPacket packet, IPayloadContext context) {
        // The work runs through enqueueWork so that ClientNetworkHandlers touches client state on
        // the main game thread rather than inside packet handling.
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handleDatabaseEntries(packet.entries(), packet.isAdmin());
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleSubmissionResultClient(SubmissionResultPacket packet, IPayloadContext context) {
        // Passes the server's success flag and message through unchanged, so any text the server
        // sends (at most 256 characters) is what the client shows.
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handleSubmissionResult(packet.success(), packet.message());
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleOpenGuiClient(OpenAssessmentGuiPacket packet, IPayloadContext context) {
        // The packet has no fields; receiving it is the whole signal.
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handleOpenAssessmentGui();
        });
    }

    /**
     * Server-side handler for assessment submission.
     */
    private static void handleSubmitAssessment(SubmitAssessmentPacket packet, IPayloadContext context) {
        // All checks and database writes happen inside enqueueWork, so they run on the server
        // thread that also owns the saved database.
        context.enqueueWork(() -> {
            // Packets registered with playToServer arrive from a player connection, so the context
            // player on this side is a ServerPlayer.
            ServerPlayer player = (ServerPlayer) context.player();

            // Validate event ID
            if (packet.eventId() == null || packet.eventId().isBlank()) {
                // Each rejection sends a failure result and returns before anything is stored, so
                // a rejected submission never reaches the database or the quest bridge.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "Event ID is required."));
                return;
            }

            // Validate photo requirements
            int minPhotos = Config.getMinPhotosRequired();
            // The minimum only applies while photos are required; for example with a minimum of 3,
            // a packet with 2 photo IDs gets "At least 3 photos are required.", and with the
            // requirement off, even zero photos pass.
            if (Config.arePhotosRequired() && packet.photoIds().size() < minPhotos) {
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "At least " + minPhotos + " photos are required."));
                return;
            }

            // Create entry with current timestamp and photo IDs
            TornadoEntry entry = new TornadoEntry(
                UUID.randomUUID(),
                packet.eventId().trim(),
                packet.rating(),
                packet.windspeedEst() != null ? packet.windspeedEst().trim() : "",
                packet.coordX(),
                packet.coordZ(),
                packet.notes() != null ? packet.notes().trim() : "",
                player.getUUID(),
                player.getName().getString(),
                System.currentTimeMillis(),
                Collections.unmodifiableList(new ArrayList<>(packet.photoIds())),
                Collections.emptyList(),  // reviews
                false                      // accepted
            );

            // Save to database
            TornadoDatabase database = TornadoDatabase.getOrCreate(player.getServer());
            // The stored entry gets a fresh random UUID, a trimmed event ID, null windspeed or
            // notes turned into "", the sender's own UUID and name rather than anything from the
            // packet, a copied unmodifiable photo list, no reviews and accepted set to false.
            database.addEntry(entry);

            // Quest Bridge: fire submit event
            QuestBridgeHooks.fireSubmit(
                    player.getUUID(), player.getName().getString(),
                    entry.entryId(), entry.rating().ordinal(),
                    entry.photoCount(), entry.coordX(), entry.coordZ()
            );

            // Send success response
            String successMessage = packet.photoIds().isEmpty()
                ? "Assessment submitted successfully!"
                : "Assessment submitted successfully with " + packet.photoIds().size() + " photos!";
            // The quest bridge hook above fires only after addEntry, and the reply counts photos;
            // for instance, two photo IDs produce "Assessment submitted successfully with 2
            // photos!".
            PacketDistributor.sendToPlayer(player,
                new SubmissionResultPacket(true, successMessage));

            // This detail line is written only when debug logging is enabled, unlike the review
            // and admin logs below.
            if (Config.isDebugLoggingEnabled()) {
                DamageAssessmentToolkit.LOGGER.info("Player {} submitted tornado assessment: {} ({}) with {} photos",
                        player.getName().getString(), packet.eventId(), packet.rating().getDisplayName(), packet.photoIds().size());
            }
        });
    }

    /**
     * Server-side handler for database request.
     * Sends the entries without the admin flag.
     */
    private static void handleRequestDatabase(RequestDatabasePacket packet, IPayloadContext context) {
        // Any player may ask for the list; no permission is checked here.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Load database entries
            TornadoDatabase database = TornadoDatabase.getOrCreate(player.getServer());
            // The single-argument DatabaseEntriesPacket constructor sets isAdmin to false, so this
            // reply never opens the admin view; only sendDatabaseEntriesAdmin sets the flag.
            List<TornadoEntry> entries = database.getEntries();

            // Send database entries to client
            PacketDistributor.sendToPlayer(player,
                new DatabaseEntriesPacket(entries));
        });
    }

    /**
     * Server-side handler for review submission.
     * Supports both regular reviews and admin submissions with isAdmin flag.
     */
    private static void handleSubmitReview(SubmitReviewPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Get the entry
            TornadoDatabase database = TornadoDatabase.getOrCreate(player.getServer());
            // Looked up by the UUID taken from the packet, which the client got from an earlier
            // DatabaseEntriesPacket.
            Optional<TornadoEntry> entryOpt = database.getEntry(packet.entryId());

            // An unknown or deleted entry ID ends the request with a failure result and adds no
            // review.
            if (entryOpt.isEmpty()) {
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "Entry not found."));
                return;
            }

            TornadoEntry entry = entryOpt.get();

            // Admin can only review if they actually have admin permission
            boolean isVerifiedAdmin = false;
            // The client's isAdmin claim counts only when the server confirms operator level 2 or
            // the admin permission node; otherwise the sender is handled as a regular reviewer
            // with all the checks below.
            if (packet.isAdmin()) {
                if (player.hasPermissions(2) || PermissionHelper.hasPermission(player, ADMIN_PERMISSION)) {
                    isVerifiedAdmin = true;
                }
            }

            // Non-admins cannot review their own submissions
            if (!isVerifiedAdmin && entry.submitterUUID().equals(player.getUUID())) {
                // Matched on the stored submitter UUID, so a regular player cannot review an entry
                // they submitted even under a changed name.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "You cannot review your own submission."));
                return;
            }

            // Non-admins cannot review twice
            if (!isVerifiedAdmin && entry.hasUserReviewed(player.getUUID())) {
                // hasUserReviewed stops a second review from the same regular player; a verified
                // admin skips both this check and the one above and may add several reviews to one
                // entry.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "You have already reviewed this submission."));
                return;
            }

            // Create the review
            SubmissionReview review = new SubmissionReview(
                UUID.randomUUID(),
                player.getUUID(),
                player.getName().getString(),
                packet.agreement(),
                packet.suggestedRating(),
                packet.notes() != null ? packet.notes().trim() : "",
                System.currentTimeMillis()
            );

            // Add review to entry
            database.addReviewToEntry(packet.entryId(), review);

            // Send success response
            String successMessage = isVerifiedAdmin
                ? "Review submitted successfully! (Admin)"
                : "Review submitted successfully!";
            // The review added above has its own random UUID, the sender's UUID and name, trimmed
            // notes (null becomes "") and the decoded suggested rating, which may be null; the
            // reply only says whether the admin path was used.
            PacketDistributor.sendToPlayer(player,
                new SubmissionResultPacket(true, successMessage));

            // Every accepted review is logged, whether or not debug logging is on.
            DamageAssessmentToolkit.LOGGER.info("Player {} submitted review for entry {}: {}{}",
                    player.getName().getString(), packet.entryId(), packet.agreement().getDisplayName(),
                    isVerifiedAdmin ? " (admin)" : "");
        });
    }

    /**
     * Server-side handler for admin actions (delete/accept).
     * Requires admin permission.
     */
    private static void handleAdminAction(AdminActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // SECURITY: Verify admin permission
            if (!player.hasPermissions(2) && !PermissionHelper.hasPermission(player, ADMIN_PERMISSION)) {
                // The same two-way permission test as for admin reviews, but here failing it ends
                // the request with no change made.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "You do not have admin permission."));
                return;
            }

            // Both actions below use this same database instance, and each reports "Entry not
            // found." when its database call returns false.
            TornadoDatabase database = TornadoDatabase.getOrCreate(player.getServer());
            boolean success;

            // The switch has no default branch; it covers both constants of
            // AdminActionPacket.Action.
            switch (packet.action()) {
                case DELETE:
                    // removeEntry returns false when no entry has this ID, so deleting an already
                    // deleted entry reports failure instead of success.
                    success = database.removeEntry(packet.entryId());
                    if (success) {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(true, "Entry deleted."));
                        DamageAssessmentToolkit.LOGGER.info("Admin {} deleted entry {}",
                                player.getName().getString(), packet.entryId());
                    } else {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(false, "Entry not found."));
                    }
                    break;

                case ACCEPT:
                    // acceptEntry's boolean decides between the success path, with logging and the
                    // quest hook, and the not-found reply.
                    success = database.acceptEntry(packet.entryId());
                    if (success) {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(true, "Entry accepted."));
                        // After logging, the entry is read back from the database after
                        // acceptance, and the quest bridge receives the submitter's details along
                        // with the accepted-entry count for that submitter.
                        DamageAssessmentToolkit.LOGGER.info("Admin {} accepted entry {}",
                                player.getName().getString(), packet.entryId());

                        // Quest Bridge: fire accept event
                        database.getEntry(packet.entryId()).ifPresent(e ->
                                QuestBridgeHooks.fireAccept(
                                        e.submitterUUID(), e.submitterName(),
                                        e.entryId(), e.rating().ordinal(),
                                        database.countAcceptedEntriesBySubmitter(e.submitterUUID())
                                )
                        );
                    } else {
                        // A failed accept fires no quest hook.
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(false, "Entry not found."));
                    }
                    break;
            }
        });
    }

    /**
     * Reads an element count and checks it against the bytes left in the buffer,
     * since every element takes at least one byte.
     */
    private static int readCount(FriendlyByteBuf buf) {
        // The count is a plain four-byte int, written by writeInt on the encoding side.
        int count = buf.readInt();
        // A negative count, or one larger than the bytes still unread, is rejected before any list
        // is allocated; for example, a count of 1000 with only 40 readable bytes throws at once
        // instead of sizing a list of 1000.
        if (count < 0 || count > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid element count: " + count);
        }
        return count;
    }

    // --- Static helper methods to trigger actions ---

    /**
     * Client-side method to send a database request to the server
     */
    public static void sendDatabaseRequest() {
        // Sent from the client; the server replies through handleRequestDatabase with a non-admin
        // DatabaseEntriesPacket.
        PacketDistributor.sendToServer(new RequestDatabasePacket());
    }

    /**
     * Server-side method to send database entries to a client
     */
    public static void sendDatabaseEntries(ServerPlayer player, List<TornadoEntry> entries) {
        // Same content as the reply in handleRequestDatabase: the admin flag is false.
        PacketDistributor.sendToPlayer(player, new DatabaseEntriesPacket(entries, false));
    }

    /**
     * Server-side method to send database entries with admin flag
     */
    public static void sendDatabaseEntriesAdmin(ServerPlayer player, List<TornadoEntry> entries) {
        // Sets isAdmin to true, which the client receives through handleDatabaseEntries; the
        // caller decides who gets this variant.
        PacketDistributor.sendToPlayer(player, new DatabaseEntriesPacket(entries, true));
    }

    /**
     * Server-side method to send open GUI signal
     */
    public static void sendOpenGui(ServerPlayer player) {
        // Lets the server open the assessment screen on one player's client; the packet carries no
        // data.
        PacketDistributor.sendToPlayer(player, new OpenAssessmentGuiPacket());
    }

    // --- Packet Data Classes ---

    /**
     * Packet sent from client to server when submitting a new assessment.
     */
    public record SubmitAssessmentPacket(
        String eventId,
        TornadoRating rating,
        String windspeedEst,
        int coordX,
        int coordZ,
        String notes,
        List<String> photoIds
    ) implements CustomPacketPayload {

        /**
         * This ID must match between client and server for the payload to be routed to
         * handleSubmitAssessment.
         */
        public static final Type<SubmitAssessmentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "submit_assessment")
        );

        /**
         * Builds the codec from the encode and decode pair below, so their field order is the wire
         * format.
         */
        public static final StreamCodec<FriendlyByteBuf, SubmitAssessmentPacket> STREAM_CODEC =
            StreamCodec.of(SubmitAssessmentPacket::encode, SubmitAssessmentPacket::decode);

        /**
         * Field order here must match decode exactly: event ID, rating, windspeed, X, Z, notes,
         * then a photo count and the photo IDs.
         */
        public static void encode(FriendlyByteBuf buf, SubmitAssessmentPacket packet) {
            // writeUtf refuses strings longer than the given maximum, so an event ID over 64
            // characters fails to encode on the sending side.
            buf.writeUtf(packet.eventId, 64);
            // writeEnum sends the ordinal as a VarInt, so both sides need TornadoRating constants
            // in the same order.
            buf.writeEnum(packet.rating);
            buf.writeUtf(packet.windspeedEst, 32);
            buf.writeInt(packet.coordX);
            buf.writeInt(packet.coordZ);
            // Notes are capped at 512 characters on the wire; the server trims them again after
            // decoding.
            buf.writeUtf(packet.notes, 512);
            // Write photo IDs
            buf.writeInt(packet.photoIds.size());
            // Each photo ID may be up to 128 characters; the count written just before lets the
            // decoder know how many to read.
            for (String id : packet.photoIds) {
                buf.writeUtf(id, 128);
            }
        }

        /**
         * Reads the same fields in the same order as encode; readUtf with a maximum throws when
         * the received string is longer, which rejects oversized fields.
         */
        public static SubmitAssessmentPacket decode(FriendlyByteBuf buf) {
            String eventId = buf.readUtf(64);
            TornadoRating rating = buf.readEnum(TornadoRating.class);
            String windspeedEst = buf.readUtf(32);
            int coordX = buf.readInt();
            int coordZ = buf.readInt();
            String notes = buf.readUtf(512);
            // Read photo IDs
            int photoCount = readCount(buf);
            // The list is sized only after readCount has bounded the count by the readable bytes.
            List<String> photoIds = new ArrayList<>(photoCount);
            for (int i = 0; i < photoCount; i++) {
                photoIds.add(buf.readUtf(128));
            }
            // The decoded photo list is mutable here; handleSubmitAssessment copies it into an
            // unmodifiable list before storing.
            return new SubmitAssessmentPacket(eventId, rating, windspeedEst, coordX, coordZ, notes, photoIds);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet sent from client to server to request the database.
     */
    public record RequestDatabasePacket() implements CustomPacketPayload {
        /**
         * Registered as request_database and routed to handleRequestDatabase.
         */
        public static final Type<RequestDatabasePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "request_database")
        );

        /**
         * Empty codec: encoding writes nothing and decoding builds a new empty record without
         * reading bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, RequestDatabasePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {}, buf -> new RequestDatabasePacket());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet sent from server to client with database entries.
     * Includes isAdmin flag for admin GUI.
     */
    public record DatabaseEntriesPacket(List<TornadoEntry> entries, boolean isAdmin) implements CustomPacketPayload {

        // Convenience constructor defaulting isAdmin to false
        public DatabaseEntriesPacket(List<TornadoEntry> entries) {
            // Used by handleRequestDatabase, so that path always sends isAdmin false.
            this(entries, false);
        }

        public static final Type<DatabaseEntriesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "database_entries")
        );

        /**
         * The encode and decode pair below fixes the order of fields for every entry and review.
         */
        public static final StreamCodec<FriendlyByteBuf, DatabaseEntriesPacket> STREAM_CODEC =
            StreamCodec.of(DatabaseEntriesPacket::encode, DatabaseEntriesPacket::decode);

        /**
         * The layout is the admin flag, the entry count, and then for each entry its fixed fields,
         * the photo list, the review list and the accepted flag.
         */
        public static void encode(FriendlyByteBuf buf, DatabaseEntriesPacket packet) {
            buf.writeBoolean(packet.isAdmin);
            buf.writeInt(packet.entries.size());
            for (TornadoEntry entry : packet.entries) {
                buf.writeUUID(entry.entryId());
                buf.writeUtf(entry.eventId(), 64);
                buf.writeEnum(entry.rating());
                buf.writeUtf(entry.windspeedEst(), 32);
                buf.writeInt(entry.coordX());
                buf.writeInt(entry.coordZ());
                buf.writeUtf(entry.notes(), 512);
                buf.writeUUID(entry.submitterUUID());
                buf.writeUtf(entry.submitterName(), 64);
                buf.writeLong(entry.timestamp());

                // Write photo IDs
                List<String> photoIds = entry.photoIds();
                // A null photo list is sent as a count of 0, so the receiver always gets a list,
                // empty in that case.
                buf.writeInt(photoIds != null ? photoIds.size() : 0);
                if (photoIds != null) {
                    for (String id : photoIds) {
                        buf.writeUtf(id, 128);
                    }
                }

                // Write reviews
                List<SubmissionReview> reviews = entry.reviews();
                // Reviews use the same rule: null is sent as zero reviews.
                buf.writeInt(reviews != null ? reviews.size() : 0);
                if (reviews != null) {
                    for (SubmissionReview review : reviews) {
                        buf.writeUUID(review.reviewId());
                        buf.writeUUID(review.reviewerUUID());
                        buf.writeUtf(review.reviewerName(), 64);
                        buf.writeEnum(review.agreement());
                        // A presence flag comes before the optional suggested rating, because
                        // writeEnum cannot encode null.
                        buf.writeBoolean(review.suggestedRating() != null);
                        if (review.suggestedRating() != null) {
                            buf.writeEnum(review.suggestedRating());
                        }
                        // Null review notes go out as "", so decode never sees a missing string.
                        buf.writeUtf(review.notes() != null ? review.notes() : "", 512);
                        buf.writeLong(review.timestamp());
                    }
                }

                // Write accepted status
                buf.writeBoolean(entry.accepted());
            }
        }

        /**
         * Mirrors encode step by step; any mismatch in order would shift every later field.
         */
        public static DatabaseEntriesPacket decode(FriendlyByteBuf buf) {
            boolean isAdmin = buf.readBoolean();
            // readCount bounds the entry count with the one-byte-per-element rule, even though
            // each entry takes many more bytes.
            int count = readCount(buf);
            List<TornadoEntry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                UUID entryId = buf.readUUID();
                String eventId = buf.readUtf(64);
                TornadoRating rating = buf.readEnum(TornadoRating.class);
                String windspeedEst = buf.readUtf(32);
                int coordX = buf.readInt();
                int coordZ = buf.readInt();
                String notes = buf.readUtf(512);
                UUID submitterUUID = buf.readUUID();
                String submitterName = buf.readUtf(64);
                long timestamp = buf.readLong();

                // Read photo IDs
                int photoCount = readCount(buf);
                // Photo and review counts inside each entry pass through the same readCount bound
                // before their lists are sized.
                List<String> photoIds = new ArrayList<>(photoCount);
                for (int j = 0; j < photoCount; j++) {
                    photoIds.add(buf.readUtf(128));
                }

                // Read reviews
                int reviewCount = readCount(buf);
                List<SubmissionReview> reviews = new ArrayList<>(reviewCount);
                for (int j = 0; j < reviewCount; j++) {
                    UUID reviewId = buf.readUUID();
                    UUID reviewerUUID = buf.readUUID();
                    String reviewerName = buf.readUtf(64);
                    SubmissionReview.ReviewAgreement agreement = buf.readEnum(SubmissionReview.ReviewAgreement.class);
                    // Stays null when the presence flag is false, which restores the null that
                    // encode could not write directly.
                    TornadoRating suggestedRating = null;
                    if (buf.readBoolean()) {
                        suggestedRating = buf.readEnum(TornadoRating.class);
                    }
                    String reviewNotes = buf.readUtf(512);
                    long reviewTimestamp = buf.readLong();

                    reviews.add(new SubmissionReview(reviewId, reviewerUUID, reviewerName,
                            agreement, suggestedRating, reviewNotes, reviewTimestamp));
                }

                // Read accepted status
                boolean accepted = buf.readBoolean();

                // The decoded lists are wrapped as unmodifiable before they go into each entry, so
                // client code cannot change an entry's photos or reviews in place.
                entries.add(new TornadoEntry(entryId, eventId, rating, windspeedEst, coordX, coordZ,
                        notes, submitterUUID, submitterName, timestamp,
                        Collections.unmodifiableList(photoIds),
                        Collections.unmodifiableList(reviews),
                        accepted));
            }
            // Keeps the admin flag read first, which the client uses to choose the admin view.
            return new DatabaseEntriesPacket(entries, isAdmin);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet sent from server to client when the assessment GUI should open.
     */
    public record OpenAssessmentGuiPacket() implements CustomPacketPayload {
        /**
         * Registered as open_assessment_gui and handled on the client by handleOpenGuiClient.
         */
        public static final Type<OpenAssessmentGuiPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "open_assessment_gui")
        );

        /**
         * Empty codec like RequestDatabasePacket: no bytes are written or read.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenAssessmentGuiPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {}, buf -> new OpenAssessmentGuiPacket());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet sent from server to client with submission result.
     */
    public record SubmissionResultPacket(boolean success, String message) implements CustomPacketPayload {

        /**
         * Every server reply in this class, success or failure, uses this payload.
         */
        public static final Type<SubmissionResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "submission_result")
        );

        public static final StreamCodec<FriendlyByteBuf, SubmissionResultPacket> STREAM_CODEC =
            StreamCodec.of(SubmissionResultPacket::encode, SubmissionResultPacket::decode);

        /**
         * The message is limited to 256 characters; the fixed and built messages in the handlers
         * above stay well under that.
         */
        public static void encode(FriendlyByteBuf buf, SubmissionResultPacket packet) {
            buf.writeBoolean(packet.success);
            buf.writeUtf(packet.message, 256);
        }

        public static SubmissionResultPacket decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the boolean is read before the string,
            // matching the write order in encode.
            return new SubmissionResultPacket(buf.readBoolean(), buf.readUtf(256));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet sent from client to server when submitting a review.
     * Includes isAdmin flag to support admin submissions.
     */
    public record SubmitReviewPacket(
        UUID entryId,
        SubmissionReview.ReviewAgreement agreement,
        TornadoRating suggestedRating,
        String notes,
        boolean isAdmin
    ) implements CustomPacketPayload {

        // Convenience constructor defaulting isAdmin to false
        public SubmitReviewPacket(UUID entryId, SubmissionReview.ReviewAgreement agreement,
                                   TornadoRating suggestedRating, String notes) {
            // Defaults isAdmin to false, giving a regular review request.
            this(entryId, agreement, suggestedRating, notes, false);
        }

        public static final Type<SubmitReviewPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "submit_review")
        );

        public static final StreamCodec<FriendlyByteBuf, SubmitReviewPacket> STREAM_CODEC =
            StreamCodec.of(SubmitReviewPacket::encode, SubmitReviewPacket::decode);

        /**
         * Order is entry ID, agreement, rating presence flag, optional rating, notes, admin flag;
         * decode must follow the same order.
         */
        public static void encode(FriendlyByteBuf buf, SubmitReviewPacket packet) {
            buf.writeUUID(packet.entryId);
            buf.writeEnum(packet.agreement);
            // The flag lets a review be sent without a suggested rating, since writeEnum cannot
            // write null.
            buf.writeBoolean(packet.suggestedRating != null);
            if (packet.suggestedRating != null) {
                buf.writeEnum(packet.suggestedRating);
            }
            // Null notes are sent as "", so the server-side null check in handleSubmitReview never
            // triggers for decoded packets.
            buf.writeUtf(packet.notes != null ? packet.notes : "", 512);
            // The admin flag is written last; the server verifies it before granting anything.
            buf.writeBoolean(packet.isAdmin);
        }

        /**
         * Reads the fields back in encode order, turning a false presence flag into a null
         * suggested rating.
         */
        public static SubmitReviewPacket decode(FriendlyByteBuf buf) {
            UUID entryId = buf.readUUID();
            SubmissionReview.ReviewAgreement agreement = buf.readEnum(SubmissionReview.ReviewAgreement.class);
            TornadoRating suggestedRating = null;
            if (buf.readBoolean()) {
                suggestedRating = buf.readEnum(TornadoRating.class);
            }
            String notes = buf.readUtf(512);
            boolean isAdmin = buf.readBoolean();
            return new SubmitReviewPacket(entryId, agreement, suggestedRating, notes, isAdmin);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet sent from client to server for admin actions (delete/accept).
     */
    public record AdminActionPacket(UUID entryId, Action action) implements CustomPacketPayload {

        /**
         * The constants go on the wire by ordinal through writeEnum, so reordering or inserting
         * constants changes which action an older peer means.
         */
        public enum Action {
            DELETE,
            ACCEPT
        }

        public static final Type<AdminActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pmwudat", "admin_action")
        );

        public static final StreamCodec<FriendlyByteBuf, AdminActionPacket> STREAM_CODEC =
            StreamCodec.of(AdminActionPacket::encode, AdminActionPacket::decode);

        /**
         * Entry ID first, then the action as its enum ordinal.
         */
        public static void encode(FriendlyByteBuf buf, AdminActionPacket packet) {
            buf.writeUUID(packet.entryId);
            buf.writeEnum(packet.action);
        }

        public static AdminActionPacket decode(FriendlyByteBuf buf) {
            UUID entryId = buf.readUUID();
            // readEnum rejects an ordinal outside this enum, so the handler's switch only ever
            // sees DELETE or ACCEPT.
            Action action = buf.readEnum(Action.class);
            return new AdminActionPacket(entryId, action);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
