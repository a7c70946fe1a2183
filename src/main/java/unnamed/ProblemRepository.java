/*
 * All queries run synchronously on the calling thread. load methods report to the registered
 * listeners, get methods return their value, and store methods write inside one transaction each.
 * Listeners are called over a copy of the list, so a listener may add or remove listeners during
 * its callback. Network replies from ApiClient are written to the store before anything is
 * reported. A question fetched on its own is stored with problem 0 at position 0.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the problems of a subject, a problem's questions and single questions from the local
 * store, and stores what the syncers download. Results go to the listeners at once; a question
 * that is not stored yet is fetched from the server when allowed.
 */
public class ProblemRepository {
    /** Overrides only the callbacks it needs. */
    public abstract static class Listener {
        /** The subject's diagnostic tests. */
        public void onProblemsLoaded(List<ProblemItem> problems) { }

        /** The subject's practice tests: by concept, and the others (quizzes). */
        public void onProblemsLoaded(List<ProblemItem> concepts, List<ProblemItem> others) { }

        /** The questions of a problem in test order. */
        public void onStatusesLoaded(List<ProblemStatus> statuses) { }

        /** A question, or null when it can't be had. */
        public void onCardLoaded(Card card) { }
    }

    private final ProblemDatabase database;
    private final SubjectRepository subjectRepository;
    private final ApiClient apiClient;
    /**
     * Registered listeners; addListener keeps each one at most once.
     */
    private final List<Listener> listeners = new ArrayList<>();

    @Inject
    public ProblemRepository(ProblemDatabase database, SubjectRepository subjectRepository, ApiClient apiClient) {
        this.database = database;
        this.subjectRepository = subjectRepository;
        this.apiClient = apiClient;
    }

    public void addListener(Listener listener) {
        // contains uses equals, so registering the same listener again has no effect.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The subject's problems whose names contain filter, in catalogue order, each marked taken
     * when the user has a result for it.
     */
    public void loadProblems(Long userId, ProblemSubject subject, String filter) {
        // All three lists are reported even when subject is null, then empty.
        List<ProblemItem> diagnostic = new ArrayList<>();
        List<ProblemItem> concepts = new ArrayList<>();
        List<ProblemItem> others = new ArrayList<>();
        if (subject != null) {
            // Column 7 is 1 when the user has any test_result for the problem. A null userId
            // queries user 0. The filter sits inside LIKE, so "alg" becomes "%alg%". SQLite's LIKE
            // ignores ASCII case, and % or _ typed in the filter act as wildcards.
            Cursor c = database.getReadableDatabase().rawQuery("SELECT p.id, p.subject_id, p.name, p.type, p.level, p.minutes, p.depth,"
                    + " EXISTS (SELECT 1 FROM test_result r WHERE r.problem_id = p.id AND r.user_id = ?)"
                    + " FROM problem p WHERE p.subject_id = ? AND p.name LIKE ? ORDER BY p.position",
                    new String[] {String.valueOf(userId == null ? 0 : userId), String.valueOf(subject.getId()), "%" + filter + "%"});
            while (c.moveToNext()) {
                Flashcard problem = readProblem(c);
                // Diagnostic, concept and quiz problems go to their own lists; any other type is
                // dropped.
                List<ProblemItem> list = problem.getType() == Flashcard.TYPE_DIAGNOSTIC ? diagnostic
                        : problem.getType() == Flashcard.TYPE_CONCEPT ? concepts : problem.getType() == Flashcard.TYPE_QUIZ ? others : null;
                if (list != null) list.add(new ProblemItem(problem, c.getInt(7) != 0));
            }
            c.close();
        }
        // The concept list is marked before any listener sees it.
        SubjectNodeMapper.markLeaves(concepts);
        // Each listener gets both callbacks; Listener's empty defaults let it act on only one.
        for (Listener l : new ArrayList<>(listeners)) {
            l.onProblemsLoaded(diagnostic);
            l.onProblemsLoaded(concepts, others);
        }
    }

    /** The stored problem with its subject, or null. */
    public Flashcard getProblem(long problemId) {
        // Columns must stay in the order readProblem reads them, 0 through 6.
        Cursor c = database.getReadableDatabase().rawQuery("SELECT id, subject_id, name, type, level, minutes, depth"
                + " FROM problem WHERE id = ?", new String[] {String.valueOf(problemId)});
        Flashcard problem = c.moveToFirst() ? readProblem(c) : null;
        c.close();
        // The subject comes from SubjectRepository, looked up by the stored subject_id.
        if (problem != null) problem.setSubject(subjectRepository.getSubject(problem.getSubjectId()));
        return problem;
    }

    /**
     * Reads columns 0–6 by index; both SELECTs that call it list the same seven columns in this
     * order.
     */
    private static Flashcard readProblem(Cursor c) {
        Flashcard problem = new Flashcard();
        problem.setId(c.getLong(0));
        problem.setSubjectId(c.getLong(1));
        problem.setName(c.getString(2));
        problem.setType(c.getInt(3));
        problem.setLevel(c.getInt(4));
        problem.setEstimatedMinutes(c.getLong(5));
        problem.setDepth(c.getInt(6));
        return problem;
    }

    /** Reports the problem's questions in test order. */
    public void loadProblem(long problemId) {
        // A problem with no stored questions still reports an empty list.
        List<ProblemStatus> statuses = new ArrayList<>();
        for (long questionId : getQuestionIds(problemId)) {
            ProblemStatus status = new ProblemStatus();
            status.setProblemId(problemId);
            status.setQuestionId(questionId);
            statuses.add(status);
        }
        for (Listener l : new ArrayList<>(listeners)) l.onStatusesLoaded(statuses);
    }

    /** The ids of the problem's stored questions in test order. */
    public List<Long> getQuestionIds(long problemId) {
        List<Long> ids = new ArrayList<>();
        Cursor c = database.getReadableDatabase().rawQuery("SELECT id FROM question WHERE problem_id = ? ORDER BY position",
                new String[] {String.valueOf(problemId)});
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        return ids;
    }

    /** Reports the stored question; one not stored is fetched from the server if fetchIfMissing. */
    public void loadQuestion(final long questionId, boolean fetchIfMissing) {
        // A stored question is reported without touching the network. Without fetchIfMissing, a
        // missing one is reported as null.
        Card card = getCard(questionId);
        if (card != null || !fetchIfMissing) {
            deliverCard(card);
            return;
        }
        apiClient.get("questions/" + questionId, Card.class, new ApiClient.SuccessCallback<Card>() {
            @Override
            public void onSuccess(Card fetched) {
                SQLiteDatabase db = database.getWritableDatabase();
                db.beginTransaction();
                try {
                    // Stored with problem_id 0 and position 0, because the question arrives
                    // without its problem. A later storeProblem that includes it replaces the row
                    // by id.
                    storeCard(db, fetched, 0, 0);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Reported only after the transaction has committed.
                deliverCard(fetched);
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                // A 401 is treated like any failure: it is logged and listeners get null.
                onError("unauthorized");
            }

            @Override
            public void onError(String message) {
                Log2.warn("question %d not loaded: %s", questionId, message);
                deliverCard(null);
            }
        });
    }

    /**
     * Iterates a copy so listeners may unregister inside onCardLoaded.
     */
    private void deliverCard(Card card) {
        for (Listener l : new ArrayList<>(listeners)) l.onCardLoaded(card);
    }

    /** The stored question with its answers, or null. */
    public Card getCard(long questionId) {
        // Two queries: the question row, then its answers in position order; correct is stored as
        // 0 or 1.
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT id, concept, prefix, question, suffix, explanation FROM question WHERE id = ?",
                new String[] {String.valueOf(questionId)});
        Card card = null;
        if (c.moveToFirst()) {
            card = new Card();
            card.setId(c.getLong(0));
            card.setConcept(c.getString(1));
            card.setPrefix(c.getString(2));
            card.setQuestion(c.getString(3));
            card.setSuffix(c.getString(4));
            card.setExplanation(c.getString(5));
            List<CardPart> answers = new ArrayList<>();
            Cursor a = db.rawQuery("SELECT id, text, correct FROM answer WHERE question_id = ? ORDER BY position",
                    new String[] {String.valueOf(questionId)});
            while (a.moveToNext()) {
                CardPart part = new CardPart();
                part.setId(a.getLong(0));
                part.setText(a.getString(1));
                part.setCorrect(a.getInt(2) != 0);
                answers.add(part);
            }
            a.close();
            card.setAnswers(answers);
        }
        c.close();
        return card;
    }

    /** Replaces the subject's problem list with the downloaded one. */
    public void storeProblems(long subjectId, List<Flashcard> problems) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the subject's problem rows are deleted here; question and answer rows are left
            // as they are.
            db.delete("problem", "subject_id = ?", new String[] {String.valueOf(subjectId)});
            for (int i = 0; i < problems.size(); i++) {
                // Sets the subject id on the caller's objects before writing them.
                problems.get(i).setSubjectId(subjectId);
                // The list index becomes position, so loadProblems' ORDER BY p.position keeps the
                // server's order.
                storeProblemRow(db, problems.get(i), i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a downloaded problem with its questions, replacing the stored ones. */
    public void storeProblem(Flashcard problem) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Keeps the problem's stored position, so refreshing one problem does not move it in
            // its list. For example, a problem stored at position 4 is rewritten at 4; a problem
            // not yet stored gets 0.
            Cursor c = db.rawQuery("SELECT position FROM problem WHERE id = ?", new String[] {String.valueOf(problem.getId())});
            int position = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            storeProblemRow(db, problem, position);
            // Answers are deleted first, through the subquery; once the question rows are gone,
            // the subquery would find no ids.
            db.execSQL("DELETE FROM answer WHERE question_id IN (SELECT id FROM question WHERE problem_id = ?)",
                    new Object[] {problem.getId()});
            db.delete("question", "problem_id = ?", new String[] {String.valueOf(problem.getId())});
            // With null questions, the problem row is stored with no questions.
            if (problem.getQuestions() != null) {
                for (int i = 0; i < problem.getQuestions().size(); i++) {
                    storeCard(db, problem.getQuestions().get(i), problem.getId(), i);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Downloads the problem with its questions into the store, then reports the sync of target
     * done; for the syncers of a problem (FlashcardSyncer) and of a concept (SubjectNodeService).
     */
    public <T> void syncProblem(long problemId, final T target, final SyncRepository.Callback<T> callback) {
        // The problem is stored before callback.onSuccess, so the syncer's caller reads the new
        // rows; failures go through SyncRepository.errorCallback.
        apiClient.get("problems/" + problemId, Flashcard.class, new ApiClient.SuccessCallback<Flashcard>() {
            @Override
            public void onSuccess(Flashcard problem) {
                storeProblem(problem);
                callback.onSuccess(target);
            }
        }, SyncRepository.errorCallback(callback));
    }

    /**
     * REPLACE on the id primary key overwrites an existing row; storeProblems and storeProblem use
     * it inside their own transactions.
     */
    void storeProblemRow(SQLiteDatabase db, Flashcard problem, int position) {
        ContentValues values = new ContentValues();
        values.put("id", problem.getId());
        values.put("subject_id", problem.getSubjectId());
        values.put("name", problem.getName());
        values.put("type", problem.getType());
        values.put("level", problem.getLevel());
        values.put("minutes", problem.getEstimatedMinutes());
        values.put("depth", problem.getDepth());
        values.put("position", position);
        db.insertWithOnConflict("problem", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs inside the caller's transaction. The question row is replaced by id, then its answers
     * are deleted and rewritten, so answers dropped on the server also leave the store.
     */
    private static void storeCard(SQLiteDatabase db, Card card, long problemId, int position) {
        ContentValues values = new ContentValues();
        values.put("id", card.getId());
        values.put("problem_id", problemId);
        values.put("position", position);
        values.put("concept", card.getConcept());
        values.put("prefix", card.getPrefix());
        values.put("question", card.getQuestion());
        values.put("suffix", card.getSuffix());
        values.put("explanation", card.getExplanation());
        db.insertWithOnConflict("question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.delete("answer", "question_id = ?", new String[] {String.valueOf(card.getId())});
        // Null answers leave the question with none.
        for (int i = 0; card.getAnswers() != null && i < card.getAnswers().size(); i++) {
            CardPart part = card.getAnswers().get(i);
            ContentValues a = new ContentValues();
            a.put("id", part.getId());
            a.put("question_id", card.getId());
            // The list index becomes position, the order getCard reads them in.
            a.put("position", i);
            a.put("text", part.getText());
            a.put("correct", part.isCorrect() ? 1 : 0);
            db.insertWithOnConflict("answer", null, a, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
