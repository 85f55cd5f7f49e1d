package dev.cynotro.dat.data;

import java.util.UUID;

/**
 * A player's review of a submitted tornado assessment.
 *
 * @param suggestedRating the rating the reviewer proposes instead, or null when none was given
 */
public record SubmissionReview(
    UUID reviewId,
    UUID reviewerUUID,
    String reviewerName,
    ReviewAgreement agreement,
    TornadoRating suggestedRating,
    String notes,
    long timestamp
) {

    /**
     * Whether the reviewer agrees with the submitted assessment.
     * Packets carry this as its ordinal, so the order of the constants matters.
     */
    public enum ReviewAgreement {
        AGREE("Agree"),
        DISAGREE("Disagree");

        private final String displayName;

        ReviewAgreement(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Human-readable name, such as "Agree".
         */
        public String getDisplayName() {
            return displayName;
        }
    }
}
