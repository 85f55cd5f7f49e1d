/*
 * Drives the assessment form as alice through clicks, typing and key presses, then checks what
 * reaches the database. It covers a full assessment with wind speed, notes and a chosen photo, the
 * checks the form makes before sending, and which photos are kept when more are clicked.
 */
package dev.cynotro.dat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.dat.HostTestBase;
import dev.cynotro.dat.data.TornadoEntry;
import dev.cynotro.dat.data.TornadoRating;

import java.util.List;

import org.junit.jupiter.api.Test;

class AssessmentFormTest extends HostTestBase {

    @Test
    void writesAnAssessment() {
        run("alice photo p1", "alice photo p2", "alice use", "click 320 38", "type EVT-1");
        // The test expects seven clicks on this control to end on EF1, which the assertion below
        // checks.
        for (int i = 0; i < 7; i++) {
            run("click 320 71");
        }
        run("click 320 104", "type 150 mph", "click 320 178", "type roof gone",
                "click 320 253", "click 229 295", "click 255 295");
        assertTrue(run("click 260 220", "screen").contains("\"Photo Preview\""));
        // Clicking away closes the preview, and the click at 312,207 is expected to leave one of
        // the two chosen photos: p1, as stored below.
        assertTrue(run("click 0 0", "click 312 207", "screen").contains("Photos: 1 (optional"));
        String out = run("click 267 340");
        assertTrue(out.contains("[alice] §aAssessment submitted successfully with 1 photos!"));
        assertTrue(out.contains("(screen closed)"));
        TornadoEntry entry = entry("EVT-1");
        assertEquals(TornadoRating.EF1, entry.rating());
        assertEquals(List.of("150 mph", 100, -250, "roof gone", "alice", List.of("p1")), List.of(entry.windspeedEst(),
                entry.coordX(), entry.coordZ(), entry.notes(), entry.submitterName(), entry.photoIds()));
    }

    @Test
    void checksTheFormBeforeSending() {
        // The coordinate text is changed by three key presses and an x, and the form must refuse
        // the result as invalid coordinates. A form left blank is refused for its missing event
        // id.
        String out = run("alice use", "click 320 38", "type E1", "click 267 145", "key 259", "key 259", "key 259",
                "type x", "click 267 340");
        assertTrue(out.contains("[alice] §cInvalid coordinates."));
        assertTrue(run("alice use", "click 267 340").contains("[alice] §cEvent ID is required."));
        assertEquals(0, db().getEntryCount());

        for (int i = 1; i <= 5; i++) {
            run("alice photo p" + i);
        }
        run("alice use", "click 320 38", "type E2", "click 320 253");
        for (int x : new int[] {229, 229, 255, 281, 307, 333}) {
            run("click " + x + " 295");
        }
        // Six clicks over five photos are expected to submit four of them, p1 through p4 in order.
        assertTrue(run("click 267 340").contains("with 4 photos!"));
        assertEquals(List.of("p1", "p2", "p3", "p4"), entry("E2").photoIds());
    }
}
