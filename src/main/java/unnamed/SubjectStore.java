/*
 * Keeps a list of Subject rows in one SQLite table and offers two ways in. save wipes the table
 * and rewrites it inside a single transaction. query wraps SQLiteDatabase.query in an Observable
 * that does the read on subscription and maps each cursor row to a Subject. Both open the database
 * lazily through the helper, so onCreate builds the table on first access and onUpgrade drops and
 * rebuilds it when the version rises.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * The tutoring subjects, kept in SQLite. SubjectLoader replaces them with the server's list; the
 * screens read them with query, which runs on subscription and emits one list.
 */
@Singleton
public class SubjectStore extends SQLiteOpenHelper {
    public static final String TABLE = "subjects";

    @Inject
    public SubjectStore(Context context) {
        // Version 1 of subjects.db; raising this number runs onUpgrade, which discards every
        // stored subject.
        super(context, "subjects.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID as INTEGER PRIMARY KEY aliases the rowid, so two rows can never share an id; ACTIVE
        // holds the boolean as 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE + " (" + SubjectColumns.ID + " INTEGER PRIMARY KEY, "
                + SubjectColumns.NAME + " TEXT, " + SubjectColumns.PARENT_ID + " INTEGER, "
                + SubjectColumns.IMAGE_URL + " TEXT, " + SubjectColumns.ACTIVE + " INTEGER, "
                + SubjectColumns.ORDER + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: any version change leaves the table empty until the next save.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** SQLiteDatabase.query on the subject table, all columns. */
    public Observable<List<Subject>> query(final boolean distinct, final String selection, final String[] selectionArgs,
                                           final String groupBy, final String having, final String orderBy,
                                           final String limit) {
        // fromCallable defers the read until subscription and repeats it for each subscriber. It
        // runs on whatever scheduler the caller subscribes on, since none is set here.
        return Observable.fromCallable(new Callable<List<Subject>>() {
            @Override
            public List<Subject> call() {
                List<Subject> subjects = new ArrayList<>();
                // A null column array selects every column, which the by-name lookups below depend
                // on. A missing column makes getColumnIndexOrThrow throw, and the Observable
                // delivers that as onError.
                Cursor cursor = getReadableDatabase().query(distinct, TABLE, null, selection, selectionArgs,
                        groupBy, having, orderBy, limit);
                try {
                    while (cursor.moveToNext()) {
                        Subject subject = new Subject();
                        subject.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SubjectColumns.ID)));
                        subject.setName(cursor.getString(cursor.getColumnIndexOrThrow(SubjectColumns.NAME)));
                        subject.parentId = cursor.getLong(cursor.getColumnIndexOrThrow(SubjectColumns.PARENT_ID));
                        subject.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(SubjectColumns.IMAGE_URL));
                        // Any stored value other than 1 reads as inactive, which matches the 1 or
                        // 0 that save writes.
                        subject.active = cursor.getInt(cursor.getColumnIndexOrThrow(SubjectColumns.ACTIVE)) == 1;
                        subject.order = cursor.getInt(cursor.getColumnIndexOrThrow(SubjectColumns.ORDER));
                        subjects.add(subject);
                    }
                } finally {
                    // Closed in finally so that a failing column lookup does not leak the cursor.
                    cursor.close();
                }
                return subjects;
            }
        });
    }

    /** Replaces the stored subjects with these. */
    public void save(List<Subject> subjects) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all the inserts commit together. If any step throws, endTransaction runs
        // without setTransactionSuccessful and rolls back, which keeps the previous list. An empty
        // list commits an empty table.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (Subject subject : subjects) {
                ContentValues values = new ContentValues();
                values.put(SubjectColumns.ID, subject.getId());
                values.put(SubjectColumns.NAME, subject.getName());
                values.put(SubjectColumns.PARENT_ID, subject.getParentId());
                values.put(SubjectColumns.IMAGE_URL, subject.getImageUrl());
                values.put(SubjectColumns.ACTIVE, subject.active ? 1 : 0);
                values.put(SubjectColumns.ORDER, subject.order);
                // insert returns -1 on a constraint failure instead of throwing, so when an id
                // repeats in the list only the first subject with that id is kept.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
