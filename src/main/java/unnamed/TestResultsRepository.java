/*
 * Submits a test's answers through ApiClient, writes each returned result into the test_result and
 * test_answer tables of ProblemDatabase, and reads them back for listeners. Every outcome is
 * reported by looping over a copy of the listener list, so a listener may remove itself during a
 * callback. Loading rebuilds each TestResult one respondent id at a time through getResult, which
 * also adds the problem and each question's card from ProblemRepository. All database work runs on
 * the calling thread.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The user's test results: submits a finished test's answers to the server, which scores them,
 * and keeps the results locally for the tests-taken list and the results report.
 */
public class TestResultsRepository {
    /** Overrides only the callbacks it needs. */
    public abstract static class Listener {
        /**
         * answers is the caller's submitted list, not the copy inside the server's result.
         */
        public void onResultSubmitted(TestResult result, List<TestAnswer> answers) { }

        /** The user's results, newest first. */
        public void onResultsLoaded(List<TestResult> results) { }

        /** One result with its answers, and its score by concept. */
        public void onResultsLoaded(TestResult result, List<ConceptEntry> concepts) { }

        /**
         * Receives server errors, unauthorized replies turned into a localized message, and the
         * not-found case of loadConceptList.
         */
        public void onError(String message) { }
    }

    private final ProblemDatabase database;
    private final ProblemRepository problemRepository;
    private final ApiClient apiClient;
    private final List<Listener> listeners = new ArrayList<>();

    @Inject
    public TestResultsRepository(ProblemDatabase database, ProblemRepository problemRepository, ApiClient apiClient) {
        this.database = database;
        this.problemRepository = problemRepository;
        this.apiClient = apiClient;
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so one listener never hears an event twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Posts the answers (every question, answered or not); the scored result is stored and reported. */
    public void submitResults(long problemId, boolean isQotd, boolean saveOnly, final List<TestAnswer> answers) {
        TestResult submission = new TestResult();
        // userId is read from Session at submit time; respondentId stays 0 for the server to
        // assign.
        submission.setUserId(Session.getCurrentUserId());
        submission.setProblemId(problemId);
        submission.setQotd(isQotd);
        submission.setAnswers(answers);
        apiClient.post("results", submission, TestResult.class, new ApiClient.SuccessCallback<TestResult>() {
            @Override
            public void onSuccess(TestResult result) {
                // The result is stored before listeners hear of it, so a listener that calls load
                // or getResult already sees the new row.
                storeResults(Collections.singletonList(result));
                for (Listener l : new ArrayList<>(listeners)) l.onResultSubmitted(result, answers);
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                // Turns an unauthorized reply into an ordinary error with a localized message and
                // routes it through onError below.
                onError(LearningToolsApplication.getInstance().getString(R.string.error_unauthorized));
            }

            @Override
            public void onError(String message) {
                for (Listener l : new ArrayList<>(listeners)) l.onError(message);
            }
        });
    }

    /** Stores downloaded or submitted results with their problems and answers. */
    public void storeResults(List<TestResult> results) {
        // One transaction covers the whole batch, so a throw on any row rolls back every result in
        // the list.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (TestResult r : results) {
                ContentValues values = new ContentValues();
                values.put("respondent_id", r.getRespondentId());
                values.put("user_id", r.getUserId());
                values.put("problem_id", r.getProblemId());
                values.put("qotd", r.isQotd() ? 1 : 0);
                values.put("taken_at", r.getTakenAt());
                // CONFLICT_REPLACE replaces any row that clashes on a unique constraint instead of
                // failing, so storing the same result again overwrites it.
                db.insertWithOnConflict("test_result", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // The problem row is written only when ProblemRepository has none for this id, so
                // an existing local copy is never overwritten by the one carried in the result.
                if (r.getProblem() != null && problemRepository.getProblem(r.getProblemId()) == null) {
                    problemRepository.storeProblemRow(db, r.getProblem(), Integer.MAX_VALUE);
                }
                // This respondent's old answers are cleared first, so storing a result again
                // replaces its answers instead of adding duplicates.
                db.delete("test_answer", "respondent_id = ?", new String[] {String.valueOf(r.getRespondentId())});
                // A null answer list stores no answers. position records the order of the list so
                // that getResult can return the answers in the same order.
                for (int i = 0; r.getAnswers() != null && i < r.getAnswers().size(); i++) {
                    TestAnswer a = r.getAnswers().get(i);
                    ContentValues av = new ContentValues();
                    av.put("respondent_id", r.getRespondentId());
                    av.put("position", i);
                    av.put("question_id", a.getQuestionId());
                    av.put("answer_id", a.getAnswerId());
                    av.put("correct", a.isCorrect() ? 1 : 0);
                    av.put("time", a.getTime());
                    db.insert("test_answer", null, av);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Reports the user's stored results, newest first. */
    public void load(long userId) {
        // Each result is built through getResult: one query for the ids, then two more queries per
        // result plus ProblemRepository lookups, all before any listener is called.
        List<TestResult> results = new ArrayList<>();
        Cursor c = database.getReadableDatabase().rawQuery("SELECT respondent_id FROM test_result WHERE user_id = ?"
                + " ORDER BY taken_at DESC", new String[] {String.valueOf(userId)});
        while (c.moveToNext()) results.add(getResult(c.getLong(0)));
        c.close();
        for (Listener l : new ArrayList<>(listeners)) l.onResultsLoaded(results);
    }

    /** The respondent id of the user's latest stored result of the problem, or 0. */
    public long getResultId(long userId, long problemId) {
        Cursor c = database.getReadableDatabase().rawQuery("SELECT respondent_id FROM test_result WHERE user_id = ? AND problem_id = ?"
                + " ORDER BY taken_at DESC LIMIT 1", new String[] {String.valueOf(userId), String.valueOf(problemId)});
        // The newest row wins; for example, results taken at 1000 and 2000 return the one taken at
        // 2000. No row gives 0.
        long id = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return id;
    }

    /** The stored result with its problem and answers (each with its question when stored), or null. */
    public TestResult getResult(long respondentId) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT user_id, problem_id, qotd, taken_at FROM test_result WHERE respondent_id = ?",
                new String[] {String.valueOf(respondentId)});
        TestResult result = null;
        // When no row matches, result stays null; loadConceptList checks for this.
        if (c.moveToFirst()) {
            result = new TestResult();
            result.setRespondentId(respondentId);
            result.setUserId(c.getLong(0));
            result.setProblemId(c.getLong(1));
            result.setQotd(c.getInt(2) != 0);
            result.setTakenAt(c.getLong(3));
            // May be null when the problem is not stored locally, the same absence storeResults
            // tests for.
            result.setProblem(problemRepository.getProblem(result.getProblemId()));
            List<TestAnswer> answers = new ArrayList<>();
            Cursor a = db.rawQuery("SELECT question_id, answer_id, correct, time FROM test_answer WHERE respondent_id = ?"
                    + " ORDER BY position", new String[] {String.valueOf(respondentId)});
            while (a.moveToNext()) {
                TestAnswer answer = new TestAnswer(a.getLong(0));
                answer.setAnswerId(a.getLong(1));
                answer.setCorrect(a.getInt(2) != 0);
                answer.setTime(a.getLong(3));
                // The card may be missing for a question that is not stored locally;
                // loadConceptList skips such answers.
                answer.setCard(problemRepository.getCard(answer.getQuestionId()));
                answers.add(answer);
            }
            a.close();
            result.setAnswers(answers);
        }
        c.close();
        return result;
    }

    /**
     * Reports the result with its score by concept: each level of a question's concept path
     * ("Algebra/Equations") is an entry, deeper levels under their parents.
     */
    public void loadConceptList(long respondentId) {
        TestResult result = getResult(respondentId);
        if (result == null) {
            for (Listener l : new ArrayList<>(listeners)) l.onError("Result " + respondentId + " not found");
            return;
        }
        // The map is keyed by full path and a TreeMap sorts by key, so a parent such as /Algebra
        // always comes before its own children such as /Algebra/Equations.
        Map<String, ConceptEntry> concepts = new TreeMap<>();
        for (TestAnswer answer : result.getAnswers()) {
            if (answer.getCard() == null || answer.getCard().getConcept() == null) continue;
            // For example, "Algebra/Equations" splits into two levels, so the answer is counted
            // under /Algebra at depth 0 and under /Algebra/Equations at depth 1. An empty concept
            // still gives one level with an empty name.
            String[] levels = answer.getCard().getConcept().split("/");
            String path = "";
            for (int depth = 0; depth < levels.length; depth++) {
                // Keying by the whole path keeps the same name under different parents apart, so
                // Algebra/Equations and Geometry/Equations get separate entries.
                path += "/" + levels[depth];
                ConceptEntry entry = concepts.get(path);
                if (entry == null) {
                    // The first answer to reach a path creates its entry, which keeps only this
                    // level's name and depth.
                    entry = new ConceptEntry(levels[depth], depth);
                    concepts.put(path, entry);
                }
                // Every level on the path is credited, so a parent's tally includes all its
                // descendants' answers. For example, two Algebra/Equations answers, one right,
                // give both entries two answers with one right.
                entry.add(answer.isCorrect());
            }
        }
        List<ConceptEntry> entries = new ArrayList<>(concepts.values());
        for (Listener l : new ArrayList<>(listeners)) l.onResultsLoaded(result, entries);
    }
}
