package dev.cynotro.dat.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dev.cynotro.dat.DamageAssessmentToolkit;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side store of tornado assessments for one world.
 *
 * Entries are kept in memory and written to a JSON file in the world folder after every change,
 * so they survive a server restart. Each MinecraftServer has a single instance, obtained through
 * getOrCreate.
 */
public class TornadoDatabase {

    private static final String FILE_NAME = "pmwudat_tornado_database.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type ENTRY_LIST_TYPE = new TypeToken<List<TornadoEntry>>() {}.getType();

    /**
     * Weak keys let a stopped server be garbage collected. The databases hold only the file path,
     * never the server, so a value does not keep its own key alive.
     */
    private static final Map<MinecraftServer, TornadoDatabase> INSTANCES = new WeakHashMap<>();

    private final Path file;
    private final List<TornadoEntry> entries = new ArrayList<>();

    private TornadoDatabase(Path file) {
        this.file = file;
        load();
    }

    /**
     * Get the database of the given server, loading it from the world folder on first use.
     */
    public static synchronized TornadoDatabase getOrCreate(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server,
            s -> new TornadoDatabase(s.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME)));
    }

    /**
     * Add a new entry and save.
     */
    public synchronized void addEntry(TornadoEntry entry) {
        entries.add(entry);
        save();
    }

    /**
     * Get all entries, in the order they were added.
     *
     * @return a new list, so changes to it do not reach the database
     */
    public synchronized List<TornadoEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * Find an entry by its ID.
     */
    public synchronized Optional<TornadoEntry> getEntry(UUID entryId) {
        return entries.stream()
            .filter(e -> e.entryId().equals(entryId))
            .findFirst();
    }

    /**
     * Number of entries in the database.
     */
    public synchronized int getEntryCount() {
        return entries.size();
    }

    /**
     * Append a review to an entry and save.
     *
     * @return true if the entry exists and the review was added
     */
    public synchronized boolean addReviewToEntry(UUID entryId, SubmissionReview review) {
        int index = indexOf(entryId);
        if (index < 0) {
            return false;
        }
        TornadoEntry entry = entries.get(index);
        List<SubmissionReview> reviews = entry.reviews() != null
            ? new ArrayList<>(entry.reviews())
            : new ArrayList<>();
        reviews.add(review);
        entries.set(index, withReviews(entry, reviews));
        save();
        return true;
    }

    /**
     * Remove an entry and save.
     *
     * @return true if an entry with this ID was removed
     */
    public synchronized boolean removeEntry(UUID id) {
        boolean removed = entries.removeIf(e -> e.entryId().equals(id));
        if (removed) {
            save();
        }
        return removed;
    }

    /**
     * Mark an entry as accepted and save.
     *
     * @return true if the entry exists; false for an unknown ID
     */
    public synchronized boolean acceptEntry(UUID id) {
        int index = indexOf(id);
        if (index < 0) {
            return false;
        }
        TornadoEntry e = entries.get(index);
        // Accepting an entry that is already accepted stores the same values and still returns
        // true.
        entries.set(index, copy(e, e.rating(), e.photoIds(), e.reviews(), true));
        save();
        return true;
    }

    /**
     * Count the accepted entries submitted by a player.
     */
    public synchronized int countAcceptedEntriesBySubmitter(UUID submitterUUID) {
        return (int) entries.stream()
            .filter(e -> e.accepted() && e.submitterUUID().equals(submitterUUID))
            .count();
    }

    /**
     * Change the rating of an entry and save.
     *
     * @return true if the entry exists and its rating was set
     */
    public synchronized boolean updateEntryRating(UUID id, TornadoRating rating) {
        int index = indexOf(id);
        if (index < 0) {
            return false;
        }
        TornadoEntry e = entries.get(index);
        entries.set(index, copy(e, rating, e.photoIds(), e.reviews(), e.accepted()));
        save();
        return true;
    }

    /**
     * Remove one review from an entry and save.
     *
     * @return true if the entry had a review with this ID and it was removed
     */
    public synchronized boolean removeReviewFromEntry(UUID entryId, UUID reviewId) {
        int index = indexOf(entryId);
        if (index < 0) {
            return false;
        }
        TornadoEntry entry = entries.get(index);
        if (entry.reviews() == null) {
            return false;
        }
        List<SubmissionReview> reviews = new ArrayList<>(entry.reviews());
        if (!reviews.removeIf(r -> r.reviewId().equals(reviewId))) {
            return false;
        }
        entries.set(index, withReviews(entry, reviews));
        save();
        return true;
    }

    /**
     * Remove every entry and save the empty database.
     */
    public synchronized void clearAll() {
        entries.clear();
        save();
    }

    /**
     * Position of the entry with this ID in the list, or -1 if there is none.
     */
    private int indexOf(UUID entryId) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).entryId().equals(entryId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copy of an entry with its reviews replaced by an unmodifiable copy of the given list.
     */
    private static TornadoEntry withReviews(TornadoEntry e, List<SubmissionReview> reviews) {
        return copy(e, e.rating(), e.photoIds(), Collections.unmodifiableList(new ArrayList<>(reviews)), e.accepted());
    }

    /**
     * Copy of an entry with the fields that change replaced; entries are never changed in place.
     */
    private static TornadoEntry copy(TornadoEntry e, TornadoRating rating, List<String> photoIds,
                                     List<SubmissionReview> reviews, boolean accepted) {
        return new TornadoEntry(e.entryId(), e.eventId(), rating, e.windspeedEst(),
            e.coordX(), e.coordZ(), e.notes(), e.submitterUUID(), e.submitterName(), e.timestamp(),
            photoIds, reviews, accepted);
    }

    /**
     * Read the entries from the JSON file. A missing file leaves the database empty, and a file
     * that cannot be read is logged and leaves it empty as well.
     */
    private void load() {
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<TornadoEntry> loaded = GSON.fromJson(reader, ENTRY_LIST_TYPE);
            // An empty file parses to null.
            if (loaded == null) {
                return;
            }
            for (TornadoEntry e : loaded) {
                // Gson builds mutable lists, so they are wrapped like the lists the network
                // handler stores. A list missing from the file is read as empty.
                List<String> photoIds = e.photoIds() != null
                    ? Collections.unmodifiableList(new ArrayList<>(e.photoIds()))
                    : Collections.emptyList();
                List<SubmissionReview> reviews = e.reviews() != null
                    ? Collections.unmodifiableList(new ArrayList<>(e.reviews()))
                    : Collections.emptyList();
                entries.add(copy(e, e.rating(), photoIds, reviews, e.accepted()));
            }
        } catch (IOException | JsonParseException e) {
            DamageAssessmentToolkit.LOGGER.error("Failed to load tornado database from {}", file, e);
        }
    }

    /**
     * Write all entries to the JSON file, creating the world folder if needed. A failure is
     * logged, and the entries stay in memory.
     */
    private void save() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(entries, ENTRY_LIST_TYPE, writer);
            }
        } catch (IOException | JsonIOException e) {
            DamageAssessmentToolkit.LOGGER.error("Failed to save tornado database to {}", file, e);
        }
    }
}
