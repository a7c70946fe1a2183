/*
 * Keeps the problem subjects in the problem_subject table, downloaded from the subjects endpoint,
 * and answers loads through registered listeners rather than return values. loadSubjects filters
 * the stored subjects by section and name and groups them by category, and loadConcepts reads a
 * subject's concept problems. sync always downloads again and picks a subject for the screenshots;
 * saveProblemSubject then records it as chosen and finds its first practice problem. The chosen
 * subject id lives in SharedPreferences. Every result and error goes to all registered listeners,
 * so each one also hears answers to loads another caller started.
 */
package unnamed;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The problem subjects by section (1 practice tests, 2 diagnostic tests, 3 learn by concept,
 * 4 flashcards, 5 question of the day), kept locally and downloaded once when none are stored;
 * the last chosen subject; and the day's question of a subject.
 */
public class SubjectRepository {
    /** Callbacks of the loads; ProblemSubjectListener leaves each one empty. */
    public interface Listener {
        void onSubjectLoaded(ProblemSubject subject);

        void onSubjectsLoaded(List<SubjectSection> sections);

        /** The question of the day of the subject. */
        void onLoaded(long subjectId, Problem problem);

        void onError(String message);

        /** The subject the Debug screen's screenshot data comes from (sync()). */
        void onProblemSubjectSynced(ProblemSubject subject);

        /** The practice test of that subject (saveProblemSubject()). */
        void onScreenshotSynced(Flashcard problem);

        /** The subject's concept tree, in tree order. */
        void onConceptsLoaded(List<SubjectNode> nodes);
    }

    private static final String LAST_SUBJECT_ID = "lastProblemSubjectId";
    /**
     * Indexed by section id, so entry 0 is only a placeholder; for example section 3 reads obc_id.
     */
    private static final String[] RESOURCE_COLUMNS = {null, "practice_id", "diagnostic_id", "obc_id", "flashcard_id", "qotd_id"};

    private final ProblemDatabase database;
    private final ApiClient apiClient;
    private final SharedPreferences preferences;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Shared by all downloads; an unauthorized reply becomes an ordinary error with the message
     * unauthorized.
     */
    private final ApiClient.ErrorCallback errorCallback = new ApiClient.ErrorCallback() {
        @Override
        public void onUnauthorized() {
            onError("unauthorized");
        }

        @Override
        public void onError(String message) {
            // Iterates over a copy, so a listener may remove itself while it is being called.
            for (Listener l : new ArrayList<>(listeners)) l.onError(message);
        }
    };

    @Inject
    public SubjectRepository(ProblemDatabase database, ApiClient apiClient, SharedPreferences preferences) {
        this.database = database;
        this.apiClient = apiClient;
        this.preferences = preferences;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice is ignored, so it is not called twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The stored subject, or null. */
    public ProblemSubject getSubject(long subjectId) {
        List<ProblemSubject> found = query("id = ?", new String[] {String.valueOf(subjectId)});
        return found.isEmpty() ? null : found.get(0);
    }

    public void loadSubject(long subjectId) {
        ProblemSubject subject = getSubject(subjectId);
        // When the subject is missing every listener gets onError; with no listeners the result is
        // dropped.
        for (Listener l : new ArrayList<>(listeners)) {
            if (subject != null) l.onSubjectLoaded(subject);
            else l.onError("Subject " + subjectId + " not found");
        }
    }

    /**
     * Reports the subjects that have the section's resource and whose names contain filter,
     * grouped by category.
     */
    public void loadSubjects(final int sectionId, final String filter) {
        // Downloads only while the table is empty; once any subject is stored, later calls use the
        // stored rows and never refresh them, which sync does instead.
        if (getSubjectCount() > 0) {
            deliverSubjects(sectionId, filter);
            return;
        }
        apiClient.get("subjects", ProblemSubject[].class, new ApiClient.SuccessCallback<ProblemSubject[]>() {
            @Override
            public void onSuccess(ProblemSubject[] subjects) {
                storeSubjects(Arrays.asList(subjects));
                deliverSubjects(sectionId, filter);
            }
        }, errorCallback);
    }

    private void deliverSubjects(int sectionId, String filter) {
        // A section id outside 1 to 5 falls back to id, so the filter becomes id > 0 and keeps
        // every subject with a positive id; section 4 gives flashcard_id > 0, keeping only
        // subjects with flashcards.
        String column = sectionId > 0 && sectionId < RESOURCE_COLUMNS.length ? RESOURCE_COLUMNS[sectionId] : "id";
        // Insertion-ordered map: categories come out in the order their first subject appears,
        // which follows the stored position.
        Map<String, SubjectSection> sections = new LinkedHashMap<>();
        // The filter is wrapped in % wildcards and bound as an argument; the empty filter matches
        // every name, and a % or _ typed in it acts as a wildcard too.
        for (ProblemSubject subject : query(column + " > 0 AND name LIKE ?", new String[] {"%" + filter + "%"})) {
            SubjectSection section = sections.get(subject.getCategory());
            if (section == null) {
                section = new SubjectSection(subject.getCategory());
                sections.put(subject.getCategory(), section);
            }
            section.getSubjects().add(subject);
        }
        List<SubjectSection> result = new ArrayList<>(sections.values());
        for (Listener l : new ArrayList<>(listeners)) l.onSubjectsLoaded(result);
    }

    /** Reports the subject's concepts: its concept problems, each at its depth. */
    public void loadConcepts(ProblemSubject subject) {
        List<SubjectNode> nodes = new ArrayList<>();
        // The result is in position order, which is passed on unchanged as the tree order the
        // listener expects.
        Cursor c = database.getReadableDatabase().rawQuery("SELECT id, name, depth FROM problem WHERE subject_id = ? AND type = ?"
                + " ORDER BY position", new String[] {String.valueOf(subject.getId()), String.valueOf(Flashcard.TYPE_CONCEPT)});
        while (c.moveToNext()) {
            SubjectNode node = new SubjectNode();
            node.setId(c.getLong(0));
            node.setName(c.getString(1));
            node.setDepth(c.getInt(2));
            nodes.add(node);
        }
        c.close();
        for (Listener l : new ArrayList<>(listeners)) l.onConceptsLoaded(nodes);
    }

    public int getSubjectCount() {
        // Counts every stored row whatever its section; loadSubjects uses it to decide whether to
        // download.
        return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "problem_subject");
    }

    /**
     * The getters below read by index 0 to 7, so reordering this projection needs the same change
     * there; rows are sorted by position, the server's list order.
     */
    private List<ProblemSubject> query(String selection, String[] args) {
        List<ProblemSubject> subjects = new ArrayList<>();
        Cursor c = database.getReadableDatabase().query("problem_subject", new String[] {"id", "name", "category",
                "diagnostic_id", "practice_id", "qotd_id", "obc_id", "flashcard_id"}, selection, args, null, null, "position");
        while (c.moveToNext()) {
            ProblemSubject s = new ProblemSubject();
            s.setId(c.getLong(0));
            s.setName(c.getString(1));
            s.setCategory(c.getString(2));
            s.setDiagnosticId(c.getLong(3));
            s.setPracticeId(c.getLong(4));
            s.setQotdId(c.getLong(5));
            s.setObcId(c.getLong(6));
            s.setFlashcardId(c.getLong(7));
            subjects.add(s);
        }
        c.close();
        return subjects;
    }

    /** Replaces the stored subjects. */
    public void storeSubjects(List<ProblemSubject> subjects) {
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction: if anything throws, endTransaction runs without success and the delete
        // is rolled back, leaving the previous subjects.
        db.beginTransaction();
        try {
            db.delete("problem_subject", null, null);
            for (int i = 0; i < subjects.size(); i++) {
                ProblemSubject s = subjects.get(i);
                ContentValues values = new ContentValues();
                values.put("id", s.getId());
                values.put("name", s.getName());
                values.put("category", s.getCategory());
                values.put("diagnostic_id", s.getDiagnosticId());
                values.put("practice_id", s.getPracticeId());
                values.put("qotd_id", s.getQotdId());
                values.put("obc_id", s.getObcId());
                values.put("flashcard_id", s.getFlashcardId());
                // The index in the downloaded list becomes the sort position, so later queries
                // keep the server's order.
                values.put("position", i);
                db.insert("problem_subject", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The id of the subject last chosen, or -1. */
    public long getLastSubjectId() {
        // Returns -1 until selectSubject has stored an id.
        return preferences.getLong(LAST_SUBJECT_ID, -1);
    }

    /** Remembers the subject chosen on the subject screen. */
    public void selectSubject(long subjectId) {
        // apply writes to disk in the background; the new value is readable at once.
        preferences.edit().putLong(LAST_SUBJECT_ID, subjectId).apply();
    }

    /**
     * Downloads the subjects and reports the one the screenshots show: the last chosen subject, else
     * the first with practice tests.
     */
    public void sync() {
        // Unlike loadSubjects, always downloads and replaces the stored subjects.
        apiClient.get("subjects", ProblemSubject[].class, new ApiClient.SuccessCallback<ProblemSubject[]>() {
            @Override
            public void onSuccess(ProblemSubject[] subjects) {
                storeSubjects(Arrays.asList(subjects));
                ProblemSubject subject = getSubject(getLastSubjectId());
                if (subject == null) {
                    // With no remembered subject, or one gone from the new list, it falls back to
                    // the first subject by position that has a practice test.
                    List<ProblemSubject> practice = query("practice_id > 0", null);
                    if (practice.isEmpty()) {
                        // Goes through errorCallback so every listener's onError hears it, and no
                        // subject is reported as synced.
                        errorCallback.onError("No subject has practice tests");
                        return;
                    }
                    subject = practice.get(0);
                }
                for (Listener l : new ArrayList<>(listeners)) l.onProblemSubjectSynced(subject);
            }
        }, errorCallback);
    }

    /** Makes the synced subject the chosen one and reports its first practice test (a quiz before a concept test). */
    public void saveProblemSubject(ProblemSubject subject) {
        // Stored first, so the subject is remembered even when no problem is found below.
        selectSubject(subject.getId());
        // Excludes diagnostic problems, sorts by type descending and then by position, and keeps
        // one row: the first problem of the highest type number left.
        Cursor c = database.getReadableDatabase().rawQuery("SELECT id, name FROM problem WHERE subject_id = ? AND type <> ?"
                + " ORDER BY type DESC, position LIMIT 1", new String[] {String.valueOf(subject.getId()),
                String.valueOf(Flashcard.TYPE_DIAGNOSTIC)});
        Flashcard problem = null;
        if (c.moveToFirst()) {
            problem = new Flashcard();
            problem.setId(c.getLong(0));
            problem.setName(c.getString(1));
            problem.setSubjectId(subject.getId());
        }
        c.close();
        for (Listener l : new ArrayList<>(listeners)) {
            // Every listener gets either the problem or an error naming the subject.
            if (problem != null) l.onScreenshotSynced(problem);
            else l.onError("No practice test in " + subject.getName());
        }
    }

    /** Fetches the subject's question of the day (the same one all day, whatever refresh says). */
    public void fetchQuestion(final long subjectId, boolean refresh) {
        // The subject id goes into the query string; each listener gets it back in onLoaded to
        // tell replies for different subjects apart.
        apiClient.get("qotd?subjectId=" + subjectId, Problem.class, new ApiClient.SuccessCallback<Problem>() {
            @Override
            public void onSuccess(Problem problem) {
                for (Listener l : new ArrayList<>(listeners)) l.onLoaded(subjectId, problem);
            }
        }, errorCallback);
    }
}
