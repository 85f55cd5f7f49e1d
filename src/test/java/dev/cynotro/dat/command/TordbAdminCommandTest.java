/*
 * Runs /tordbadmin from the console and as players against two entries submitted before each test:
 * Joplin-1 by alice and Moore-2 by carol, both EF0. It covers edit, delete, deletereview and clear
 * confirm, tab completion that only admins receive, and error replies that must leave both entries
 * in place.
 */
package dev.cynotro.dat.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.dat.HostTestBase;
import dev.cynotro.dat.data.SubmissionReview;
import dev.cynotro.dat.data.TornadoRating;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TordbAdminCommandTest extends HostTestBase {

    @BeforeEach
    void twoEntries() {
        submit("alice", "Joplin-1");
        submit("carol", "Moore-2");
    }

    /**
     * Adds an AGREE review with no suggested rating straight to the database under fresh random
     * ids, so only the reviewer name matters to the tests.
     */
    private void review(String eventId, String reviewer) {
        db().addReviewToEntry(entry(eventId).entryId(), new SubmissionReview(UUID.randomUUID(), UUID.randomUUID(),
                reviewer, SubmissionReview.ReviewAgreement.AGREE, null, "", 0));
    }

    @Test
    void editChangesTheFirstMatchingEntryIgnoringCase() {
        // The event id is matched without regard to case, only the first match changes, and the
        // reply echoes the id as typed.
        String out = run("console /tordbadmin edit joplin-1 ef5");
        assertTrue(out.contains("Updated entry 'joplin-1' rating from EF0 to EF5"));
        assertEquals(TornadoRating.EF5, entry("Joplin-1").rating());
        assertEquals(TornadoRating.EF0, entry("Moore-2").rating());
    }

    @Test
    void deleteRemovesTheEntry() {
        assertTrue(run("console /tordbadmin delete Moore-2").contains("Deleted entry 'Moore-2' (EF0) submitted by carol"));
        assertEquals(1, db().getEntryCount());
    }

    @Test
    void deleteReviewRemovesTheReviewersReview() {
        review("Joplin-1", "bob");
        review("Joplin-1", "dave");
        // Reviewer names also match without regard to case: only bob's review goes, and dave's is
        // left as the first.
        assertTrue(run("console /tordbadmin deletereview Joplin-1 BOB").contains("Deleted review by 'BOB'"));
        assertEquals("dave", entry("Joplin-1").reviews().get(0).reviewerName());
        assertEquals(1, entry("Joplin-1").reviews().size());
    }

    @Test
    void clearConfirmEmptiesTheDatabase() {
        assertTrue(run("console /tordbadmin clear confirm").contains("Cleared all 2 entries"));
        assertEquals(0, db().getEntryCount());
    }

    @Test
    void completesEventIdsAndRatingsForAdminsOnly() {
        // Completion filters event ids by the typed prefix without regard to case and lists every
        // rating for the second argument. A non-admin gets an empty list.
        assertTrue(run("alice op", "alice suggest /tordbadmin edit j").contains("suggestions: Joplin-1\n"));
        assertTrue(run("alice suggest /tordbadmin edit Joplin-1 EF").contains("suggestions: EF0, EF1, EF2, EF3, EF4, EF5\n"));
        assertTrue(run("bob suggest /tordbadmin edit ").contains("suggestions: \n"));
    }

    @Test
    void reportsErrors() {
        assertTrue(run("console /tordbadmin edit Joplin-1 F9")
                .contains("Invalid rating. Valid options: EF0, EF1, EF2, EF3, EF4, EF5"));
        assertTrue(run("console /tordbadmin delete Nowhere").contains("Entry not found: Nowhere"));
        assertTrue(run("console /tordbadmin deletereview Moore-2 bob").contains("Entry has no reviews."));
        review("Moore-2", "dave");
        assertTrue(run("console /tordbadmin deletereview Moore-2 bob").contains("Review by 'bob' not found."));
        // clear without confirm is not a complete command, so nothing is removed.
        assertTrue(run("console /tordbadmin clear").contains("error: Unknown or incomplete command"));
        // The bare command needs a player, so the console is refused.
        assertTrue(run("console /tordbadmin").contains("This command must be used by a player."));
        // None of the failed commands removed an entry.
        assertEquals(2, db().getEntryCount());
    }
}
