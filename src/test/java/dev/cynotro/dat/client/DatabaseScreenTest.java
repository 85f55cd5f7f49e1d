/*
 * Checks the database screens against one entry that alice makes before each test: EF0, with photo
 * p1. Bob's public view lists it, shows its details and previews the photo, and bob writes a
 * review through the screen. An operator then accepts and deletes the entry from the admin view.
 */
package dev.cynotro.dat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.dat.HostTestBase;
import dev.cynotro.dat.QuestBridgeHooks;
import dev.cynotro.dat.data.SubmissionReview;
import dev.cynotro.dat.data.TornadoEntry;
import dev.cynotro.dat.data.TornadoRating;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseScreenTest extends HostTestBase {

    @BeforeEach
    void anEntryWithAPhoto() {
        run("alice photo p1", "alice use", "click 320 38", "type E1", "click 320 253", "click 229 295", "click 267 340");
    }

    @Test
    void showsEntriesDetailsAndPhotos() {
        String out = run("bob /tordb", "click 110 34", "screen");
        for (String shown : List.of("button 10,24 200x20 \"E1 | EF0\"", "\"Rating: \"", "\"EF0 (65-85 mph)\"",
                "\"Coordinates: X 100, Z -250\"", "\"Submitted by: alice\"", "\"Not accepted\"",
                "item 238,142 1 exposure:photograph")) {
            // Each expected string is passed as the assertion message, so a failure names the
            // piece that is missing.
            assertTrue(out.contains(shown), shown);
        }
        assertTrue(run("click 246 150", "screen").contains("\"Photo Preview\""));
        // Key 256 closes the preview and returns to the database screen.
        out = run("key 256", "screen");
        assertTrue(out.contains("screen: Tornado Database\n"));
        assertFalse(out.contains("Photo Preview"));

        db().addEntry(new TornadoEntry(UUID.randomUUID(), "E2", TornadoRating.EF3, "", 0, 0, "", UUID.randomUUID(),
                "carol", 0, List.of(), List.of(), true));
        // An entry added straight to the database appears after the click at 580,340, and as an
        // accepted entry it carries the tick mark.
        assertTrue(run("click 580 340", "screen").contains("\"E2 | EF3 \u2714\""));
    }

    @Test
    void reviewsAnEntry() {
        // This click sequence must yield a Disagree review that suggests EF1 with the typed notes,
        // as checked below.
        String out = run("bob /tordb", "click 110 34", "click 280 315", "click 380 315", "click 380 315",
                "click 480 315", "type looks EF1", "click 270 340");
        assertTrue(out.contains("[bob] §aReview submitted successfully!"));
        SubmissionReview review = entry("E1").reviews().get(0);
        assertEquals(List.of("bob", SubmissionReview.ReviewAgreement.DISAGREE, TornadoRating.EF1, "looks EF1"),
                List.of(review.reviewerName(), review.agreement(), review.suggestedRating(), review.notes()));
        // Reopening the entry shows the review as name, agreement, suggestion and notes.
        assertTrue(run("click 580 340", "click 110 34", "screen").contains("\"bob: Disagree, suggests EF1 - looks EF1\""));
    }

    @Test
    void adminAcceptsAndDeletes() {
        List<Integer> counts = new ArrayList<>();
        // The accept hook records the count it is passed; with alice's single entry accepted, that
        // count is 1.
        QuestBridgeHooks.acceptCallback = (id, name, entryId, rating, count) -> counts.add(count);
        String out = run("carol op", "carol /tordbadmin", "click 110 34", "click 380 340");
        assertTrue(out.contains("(screen opened: Tornado Database (Admin))"));
        assertTrue(out.contains("[carol] §aEntry accepted."));
        assertTrue(entry("E1").accepted());
        assertEquals(List.of(1), counts);
        // A review by an operator on the same entry is marked (Admin).
        assertTrue(run("click 270 340").contains("[carol] §aReview submitted successfully! (Admin)"));
        // Deleting removes the entry entirely and leaves the database empty.
        assertTrue(run("click 480 340").contains("[carol] §aEntry deleted."));
        assertEquals(0, db().getEntryCount());
    }
}
