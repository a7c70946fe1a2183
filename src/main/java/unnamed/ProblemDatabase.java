/*
 * Opens "problems.db" at schema version 1 and creates its six tables on first open; @Singleton
 * lets the injector share one helper. Rows are linked only by id columns: problem.subject_id,
 * question.problem_id, answer.question_id, and test_answer.respondent_id to test_result. position
 * columns hold list order. No foreign keys are declared, so nothing cascades, and callers such as
 * ProblemRepository delete child rows themselves.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The local store of the problem catalogue: subjects, problems, their questions and answers, and
 * the user's test results with the answers given.
 */
@Singleton
public class ProblemDatabase extends SQLiteOpenHelper {
    @Inject
    public ProblemDatabase(Context context) {
        // The name and version select the file and schema; a changed version makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, "problems.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position gives the subjects' order; the *_id columns point at each resource of the
        // subject.
        db.execSQL("CREATE TABLE problem_subject (id INTEGER PRIMARY KEY, name TEXT, category TEXT, diagnostic_id INTEGER,"
                + " practice_id INTEGER, qotd_id INTEGER, obc_id INTEGER, flashcard_id INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE problem (id INTEGER PRIMARY KEY, subject_id INTEGER, name TEXT, type INTEGER, level INTEGER,"
                + " minutes INTEGER, depth INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE question (id INTEGER PRIMARY KEY, problem_id INTEGER, position INTEGER, concept TEXT,"
                + " prefix TEXT, question TEXT, suffix TEXT, explanation TEXT)");
        db.execSQL("CREATE TABLE answer (id INTEGER PRIMARY KEY, question_id INTEGER, position INTEGER, text TEXT, correct INTEGER)");
        // One row per test taken, keyed by respondent_id; its answers are the test_answer rows
        // with the same respondent_id.
        db.execSQL("CREATE TABLE test_result (respondent_id INTEGER PRIMARY KEY, user_id INTEGER, problem_id INTEGER,"
                + " qotd INTEGER, taken_at INTEGER)");
        db.execSQL("CREATE TABLE test_answer (respondent_id INTEGER, position INTEGER, question_id INTEGER, answer_id INTEGER,"
                + " correct INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
