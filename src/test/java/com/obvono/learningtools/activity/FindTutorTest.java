/*
 * Exercises the find-a-tutor screen against subjects loaded from the stub server. Before the
 * activity starts, selectedSubjectId 2 is stored as the preferred subject. The tests cover the
 * grid's order and the intent a tap starts, search suggestions and the clear button, the location
 * button's permission request and its no-location toast, and the call button's dial intent. Each
 * test uses the activity and grid that the @Before method has set up and waited on.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.Subject;
import unnamed.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class FindTutorTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private FindTutorDrawerActivity activity;
    private GridView grid;

    @Before
    public void openWithTheServersSubjects() throws Exception {
        TutorTestSupport.signIn(false);
        TutorTestSupport.loadSubjects();
        // Stored before setup, so the screen already has it when it is created.
        LearningToolsApplication.getInstance().getSharedPreferences(UserPreferences.FILE, 0).edit()
                .putLong("selectedSubjectId", 2).apply();
        activity = Robolectric.setupActivity(FindTutorDrawerActivity.class);
        grid = activity.findViewById(R.id.gridview);
        // The adapter appears only once the subjects have arrived, so the tests wait for it before
        // touching the grid.
        StubServerRule.await(() -> grid.getAdapter() != null);
    }

    @Test
    public void gridListsActiveTopLevelSubjectsPreferredFirstAndATapOpensThePickerWithTheZipCode() {
        assertEquals("Find a Tutor", activity.getPageTitle());
        // Four active top-level subjects are expected, in this order.
        String[] names = {"Science", "Languages", "Math", "Test Prep"};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], ((Subject) grid.getAdapter().getItem(i)).getName());

        ((EditText) activity.findViewById(R.id.zip_code)).setText("10001");
        // Position 2 is Math, which has subject id 1. The zip code typed just before must travel
        // in the intent and also be saved in UserPreferences.
        grid.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectTutorSubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Math", next.getStringExtra("subjectName"));
        assertEquals(1, next.getLongExtra("subjectId", 0));
        assertEquals("10001", next.getStringExtra("zipCode"));
        assertEquals("10001", new UserPreferences(activity).getZipCode());
    }

    @Test
    public void searchSuggestsTheSubjectsBelowTheTopAndOpensTheirTutorList() {
        AutoCompleteTextView search = activity.findViewById(R.id.subject_search);
        View clear = activity.findViewById(R.id.clear_search);
        // The hint counts the searchable subjects, and the stub data gives 11.
        assertEquals("Search 11 subjects", search.getHint().toString());
        search.setText("Alg");
        // Typing any text shows the clear button; clearing empties the field and hides the button
        // again.
        assertEquals(View.VISIBLE, clear.getVisibility());
        TutorTestSupport.click(clear);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // A throwaway ListView that shares the search adapter is passed as the parent, so the
        // listener can look up suggestion 0.
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Algebra", next.getStringExtra("subjectName"));
        assertEquals(11, next.getLongExtra("subjectId", 0));
        // A search pick goes straight to the tutor list, not the subject picker, and sends no zip
        // code.
        assertFalse(next.hasExtra("zipCode"));
    }

    @Test
    public void locationAsksForThePermissionThenLooksUpTheZipCode() {
        TutorTestSupport.click(activity.findViewById(R.id.location_target));
        // The first tap only requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // After the permission is granted to the app, the fragment's callback is called directly
        // with a granted result. With no location available, the screen shows the
        // error_no_location toast.
        fragment.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.error_no_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callTutoringDialsTheTutoringLine() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.phone_tutoring)));
        // Registers an activity that resolves the dial intent, so the package manager has a match
        // for it when the call button is tapped.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        TutorTestSupport.click(activity.findViewById(R.id.call_tutoring));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
