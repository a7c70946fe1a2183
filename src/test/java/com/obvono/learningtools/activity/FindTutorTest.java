package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.Subject;
import unnamed.SubjectStore;
import unnamed.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class FindTutorTest {
    static final String SUBJECTS = "[{id:1,name:'Science',parentId:0,active:true},{id:2,name:'Math',parentId:0,active:true},"
            + "{id:3,name:'Algebra',parentId:2,active:true},{id:4,name:'Art',parentId:0,active:false}]";

    /** Waits for the subject query, which runs on a background thread and reports on the main thread. */
    static void idle(GridView grid) throws InterruptedException {
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void saveSubjects() {
        List<Subject> subjects = new Gson().fromJson(SUBJECTS, new TypeToken<List<Subject>>() { }.getType());
        SubjectStore store = new SubjectStore(LearningToolsApplication.getInstance());
        store.save(subjects);
        store.close();
        LearningToolsApplication.getInstance().getSharedPreferences(UserPreferences.FILE, 0).edit().putLong("selectedSubjectId", 1).apply();
    }

    @Test
    public void gridListsActiveTopLevelSubjectsPreferredFirstAndOpensTheSubjectPicker() throws Exception {
        FindTutorDrawerActivity activity = Robolectric.setupActivity(FindTutorDrawerActivity.class);
        GridView grid = activity.findViewById(R.id.gridview);
        idle(grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Science", ((Subject) grid.getAdapter().getItem(0)).getName());
        assertEquals("Math", ((Subject) grid.getAdapter().getItem(1)).getName());

        ((android.widget.EditText) activity.findViewById(R.id.zip_code)).setText("10001");
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obvono.learningtools.activity.SelectTutorSubjectActivity", next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("zipCode"));
        assertEquals(1, next.getLongExtra("subjectId", 0));
    }

    @Test
    public void searchSuggestsChildSubjectsAndOpensTheTutorList() throws Exception {
        FindTutorDrawerActivity activity = Robolectric.setupActivity(FindTutorDrawerActivity.class);
        idle((GridView) activity.findViewById(R.id.gridview));
        AutoCompleteTextView search = activity.findViewById(R.id.subject_search);
        assertEquals(1, search.getAdapter().getCount());
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obvono.learningtools.activity.TutorListActivity", next.getComponent().getClassName());
        assertEquals("Algebra", next.getStringExtra("subjectName"));
        assertEquals(false, next.hasExtra("zipCode"));
    }
}
