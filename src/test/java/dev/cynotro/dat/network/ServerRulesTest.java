/*
 * Sends payloads straight to the server, bypassing the form, to check the rules the server
 * enforces by itself. These are the event id and photo minimum on submission, who may review and
 * how often, admin rights and unknown ids for accept and delete, and that exceptions from quest
 * hooks do not break the reply. Payloads go out as the player whose console line ran last, so
 * tests run a line such as bob use before sending.
 */
package dev.cynotro.dat.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.dat.HostTestBase;
import dev.cynotro.dat.QuestBridgeHooks;
import dev.cynotro.dat.data.SubmissionReview.ReviewAgreement;
import dev.cynotro.dat.data.TornadoRating;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.AdminActionPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.SubmitAssessmentPacket;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler.SubmitReviewPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ServerRulesTest extends HostTestBase {

    /**
     * Builds a submission rated EF2 at coordinates 1, 2, varying only the event id and the photo
     * ids.
     */
    private static SubmitAssessmentPacket assessment(String eventId, List<String> photoIds) {
        return new SubmitAssessmentPacket(eventId, TornadoRating.EF2, "", 1, 2, "", photoIds);
    }

    @Test
    void submitChecksEventIdAndPhotoMinimumOnlyWhenRequired() throws Exception {
        // minPhotos alone is not enforced: with requirePhotos off, an entry with no photos is
        // stored.
        restart("[photos]\nminPhotos = 2\n");
        run("alice use");
        // An id made only of spaces counts as missing.
        assertTrue(send(assessment("  ", List.of())).contains("[alice] §cEvent ID is required."));
        assertTrue(send(assessment("E1", List.of())).contains("§aAssessment submitted successfully!"));
        restart("[photos]\nrequirePhotos = true\nminPhotos = 2\n");
        run("alice use");
        assertTrue(send(assessment("E2", List.of("p1"))).contains("[alice] §cAt least 2 photos are required."));
        assertTrue(send(assessment("E3", List.of("p1", "p2"))).contains("with 2 photos!"));
        // Only the two successful submissions were stored, in the order they were sent.
        assertEquals(List.of("E1", "E3"), db().getEntries().stream().map(e -> e.eventId()).toList());
    }

    @Test
    void reviewRules() {
        submit("alice", "E1");
        UUID id = entry("E1").entryId();
        // An unknown entry id is refused.
        assertTrue(send(new SubmitReviewPacket(UUID.randomUUID(), ReviewAgreement.AGREE, null, "")).contains("§cEntry not found."));
        assertTrue(send(new SubmitReviewPacket(id, ReviewAgreement.AGREE, null, "", true))
                .contains("§cYou cannot review your own submission."));
        run("bob use");
        // Null notes are accepted and are read back later as an empty string.
        assertTrue(send(new SubmitReviewPacket(id, ReviewAgreement.AGREE, null, null)).contains("[bob] §aReview submitted successfully!"));
        assertTrue(send(new SubmitReviewPacket(id, ReviewAgreement.AGREE, null, "", true))
                .contains("§cYou have already reviewed this submission."));
        // As operator, alice may review her own entry and then do so again, each reply marked
        // (Admin). The entry therefore ends with three reviews: bob's and two by alice.
        run("alice op");
        assertTrue(send(new SubmitReviewPacket(id, ReviewAgreement.DISAGREE, TornadoRating.EF1, "", true))
                .contains("[alice] §aReview submitted successfully! (Admin)"));
        assertTrue(send(new SubmitReviewPacket(id, ReviewAgreement.AGREE, null, "", true)).contains("(Admin)"));
        assertEquals(3, entry("E1").reviews().size());
        assertEquals("", entry("E1").reviews().get(0).notes());
    }

    @Test
    void adminActionsNeedRightsAndAKnownEntry() {
        submit("alice", "E1");
        submit("alice", "E2");
        UUID first = entry("E1").entryId();
        // Without op, both actions are refused for alice, even on her own entry.
        assertTrue(send(new AdminActionPacket(first, AdminActionPacket.Action.ACCEPT)).contains("§cYou do not have admin permission."));
        assertTrue(send(new AdminActionPacket(first, AdminActionPacket.Action.DELETE)).contains("§cYou do not have admin permission."));
        List<Integer> counts = new ArrayList<>();
        QuestBridgeHooks.acceptCallback = (submitter, name, entryId, rating, count) -> counts.add(count);
        run("alice op");
        for (AdminActionPacket.Action action : AdminActionPacket.Action.values()) {
            // Every action is tried with an unknown id, and each gets the not-found reply.
            assertTrue(send(new AdminActionPacket(UUID.randomUUID(), action)).contains("[alice] §cEntry not found."));
        }
        send(new AdminActionPacket(first, AdminActionPacket.Action.ACCEPT));
        send(new AdminActionPacket(entry("E2").entryId(), AdminActionPacket.Action.ACCEPT));
        // The accept hook's count goes 1 then 2 as alice's two entries are accepted one after the
        // other, and accepting keeps both entries in the database.
        assertEquals(List.of(1, 2), counts);
        assertEquals(2, db().getEntryCount());
    }

    @Test
    void throwingQuestHooksAreSwallowed() {
        // The submit hook throws an unchecked exception and the accept hook an Error; submission
        // and acceptance must still both report success.
        QuestBridgeHooks.submitCallback = (id, name, entryId, rating, photos, x, z) -> {
            throw new IllegalStateException("consumer failed");
        };
        QuestBridgeHooks.acceptCallback = (id, name, entryId, rating, count) -> {
            throw new AssertionError("consumer failed");
        };
        assertTrue(submit("alice", "E1").contains("§aAssessment submitted successfully!"));
        run("alice op");
        assertTrue(send(new AdminActionPacket(entry("E1").entryId(), AdminActionPacket.Action.ACCEPT)).contains("§aEntry accepted."));
    }
}
