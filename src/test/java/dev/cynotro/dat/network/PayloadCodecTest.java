/*
 * Checks the stream codec of every network payload without booting the host. Each payload must
 * decode to an equal value and use up exactly the bytes it wrote. Null notes, ratings and photo
 * lists must arrive in the forms the codec fixes, and a forged entry count must be refused.
 */
package dev.cynotro.dat.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.cynotro.dat.data.SubmissionReview;
import dev.cynotro.dat.data.SubmissionReview.ReviewAgreement;
import dev.cynotro.dat.data.TornadoEntry;
import dev.cynotro.dat.data.TornadoRating;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.AdminActionPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.DatabaseEntriesPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.OpenAssessmentGuiPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.RequestDatabasePacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.SubmissionResultPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.SubmitAssessmentPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.SubmitReviewPacket;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    /**
     * Encodes and decodes through one buffer. Requiring that no readable bytes remain proves that
     * decode reads exactly what encode wrote, no more and no less.
     */
    private static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return copy;
    }

    private static final UUID ID = UUID.randomUUID();

    @Test
    void everyPayloadRoundTrips() {
        SubmissionReview review = new SubmissionReview(UUID.randomUUID(), UUID.randomUUID(), "bob",
                ReviewAgreement.DISAGREE, TornadoRating.EF4, "too low", 5L);
        // Records compare component by component, lists included, so equality here covers every
        // field of the entry and of its nested review.
        DatabaseEntriesPacket entries = new DatabaseEntriesPacket(List.of(new TornadoEntry(ID, "E1", TornadoRating.EF3,
                "140 mph", -5, 7, "notes", UUID.randomUUID(), "alice", 9L, List.of("p1", "p2"), List.of(review), true)), true);
        assertEquals(entries, roundTrip(DatabaseEntriesPacket.STREAM_CODEC, entries));
        SubmitAssessmentPacket submit = new SubmitAssessmentPacket("E1", TornadoRating.EF5, "200", 3, -4, "n", List.of("p1"));
        assertEquals(submit, roundTrip(SubmitAssessmentPacket.STREAM_CODEC, submit));
        // The five-argument form carries an extra boolean, which must survive the round trip too;
        // the next test uses the four-argument form.
        SubmitReviewPacket reviewPacket = new SubmitReviewPacket(ID, ReviewAgreement.AGREE, TornadoRating.EF0, "ok", true);
        assertEquals(reviewPacket, roundTrip(SubmitReviewPacket.STREAM_CODEC, reviewPacket));
        AdminActionPacket admin = new AdminActionPacket(ID, AdminActionPacket.Action.ACCEPT);
        assertEquals(admin, roundTrip(AdminActionPacket.STREAM_CODEC, admin));
        SubmissionResultPacket result = new SubmissionResultPacket(false, "Entry not found.");
        assertEquals(result, roundTrip(SubmissionResultPacket.STREAM_CODEC, result));
        // Payloads with no fields still need a codec that writes and reads nothing.
        assertEquals(new RequestDatabasePacket(), roundTrip(RequestDatabasePacket.STREAM_CODEC, new RequestDatabasePacket()));
        assertEquals(new OpenAssessmentGuiPacket(), roundTrip(OpenAssessmentGuiPacket.STREAM_CODEC, new OpenAssessmentGuiPacket()));
    }

    @Test
    void missingNotesAndRatingsArriveAsTheCodecSays() {
        // A review sent with no rating and no notes arrives with notes as an empty string, while
        // the rating stays null.
        SubmitReviewPacket review = roundTrip(SubmitReviewPacket.STREAM_CODEC,
                new SubmitReviewPacket(ID, ReviewAgreement.AGREE, null, null));
        assertEquals("", review.notes());
        assertNull(review.suggestedRating());
        SubmissionReview stored = new SubmissionReview(ID, ID, "bob", ReviewAgreement.AGREE, null, null, 1L);
        TornadoEntry entry = new TornadoEntry(ID, "E1", TornadoRating.EF0, "", 0, 0, "", ID, "alice", 0L,
                null, List.of(stored), false);
        TornadoEntry received = roundTrip(DatabaseEntriesPacket.STREAM_CODEC, new DatabaseEntriesPacket(List.of(entry)))
                .entries().get(0);
        assertEquals(List.of(), received.photoIds());
        assertEquals("", received.reviews().get(0).notes());
        assertNull(received.reviews().get(0).suggestedRating());
    }

    @Test
    void forgedCountIsRefused() {
        // A buffer holding false and then a count of 1000, with no entries behind it, must make
        // decode throw IllegalArgumentException rather than read on.
        FriendlyByteBuf forged = new FriendlyByteBuf(Unpooled.buffer()).writeBoolean(false).writeInt(1000);
        assertThrows(IllegalArgumentException.class, () -> DatabaseEntriesPacket.decode(forged));
    }
}
