package dev.cynotro.dat;

import java.util.UUID;

/**
 * Callback hooks fired after tordb state mutations so that optional cross-mod
 * integrations can react without coupling tordb to the consumer mod. Consumers
 * assign the public static callback fields. Null by default — no-op when no
 * consumer is registered; exceptions thrown by callbacks are swallowed.
 */
public final class QuestBridgeHooks {

    @FunctionalInterface
    public interface SubmitCallback {
        void onSubmit(UUID playerId, String playerName, UUID entryId, int ratingOrdinal,
                      int photoCount, int coordX, int coordZ);
    }

    @FunctionalInterface
    public interface AcceptCallback {
        void onAccept(UUID submitterId, String submitterName, UUID entryId,
                      int ratingOrdinal, int acceptedCount);
    }

    /**
     * Volatile so that a callback assigned from another thread is seen by the thread firing it.
     */
    public static volatile SubmitCallback submitCallback;
    public static volatile AcceptCallback acceptCallback;

    private QuestBridgeHooks() {}

    public static void fireSubmit(UUID playerId, String playerName, UUID entryId, int ratingOrdinal,
                                  int photoCount, int coordX, int coordZ) {
        // Read into a local once, so the null check and the call use the same callback even if the
        // field is reassigned in between.
        SubmitCallback cb = submitCallback;
        if (cb != null) {
            // Catching Throwable also swallows Errors; a failing consumer never reaches the tordb
            // caller.
            try { cb.onSubmit(playerId, playerName, entryId, ratingOrdinal, photoCount, coordX, coordZ); }
            catch (Throwable ignored) {}
        }
    }

    public static void fireAccept(UUID submitterId, String submitterName, UUID entryId,
                                  int ratingOrdinal, int acceptedCount) {
        AcceptCallback cb = acceptCallback;
        if (cb != null) {
            try { cb.onAccept(submitterId, submitterName, entryId, ratingOrdinal, acceptedCount); }
            catch (Throwable ignored) {}
        }
    }
}
