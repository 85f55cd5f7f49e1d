package dev.cynotro.dat.data;

import java.util.List;
import java.util.UUID;

/**
 * A single tornado damage assessment stored in the database.
 *
 * Entries are immutable: a change to an entry is made by storing a new record in its place.
 */
public record TornadoEntry(
    UUID entryId,
    String eventId,
    TornadoRating rating,
    String windspeedEst,
    int coordX,
    int coordZ,
    String notes,
    UUID submitterUUID,
    String submitterName,
    long timestamp,
    List<String> photoIds,
    List<SubmissionReview> reviews,
    boolean accepted
) {

    /**
     * Number of photos attached to this entry. A null photo list counts as none.
     */
    public int photoCount() {
        return photoIds != null ? photoIds.size() : 0;
    }

    /**
     * Check if the given player has already reviewed this entry.
     *
     * @param playerUUID The player to look for among the reviewers
     * @return true if any review was written by that player; false when there are no reviews
     */
    public boolean hasUserReviewed(UUID playerUUID) {
        if (reviews == null) {
            return false;
        }
        return reviews.stream().anyMatch(review -> review.reviewerUUID().equals(playerUUID));
    }
}
