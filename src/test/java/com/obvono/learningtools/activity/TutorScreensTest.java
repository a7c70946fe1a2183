/*
 * Exercises the find-a-tutor screens under Robolectric with the stub server: the subject picker
 * going down and up its levels, the tutor list for a subject and zip code, tutor details, the
 * request form and the thank-you screen. Most tests sign in through TutorTestSupport and build one
 * activity from a hand-made intent, then check the intent it starts next. One test instead drives
 * the app from launch through AppHost, screen by screen. Details and list rows pass the chosen
 * tutor through the static LearningToolsApplication.currentTutor, which tests set or clear
 * directly.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvono.learningtools.AppHost;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.ApiClient;
import unnamed.Session;
import unnamed.Subject;
import unnamed.SubjectStore;
import unnamed.Tutor;

@RunWith(RobolectricTestRunner.class)
public class TutorScreensTest {
    @Rule public StubServerRule stub = new StubServerRule();
    /**
     * Used only by the guest-registration test, which drives the app from its launch screen.
     */
    @Rule public AppHost host = new AppHost();

    /**
     * Extras come as name/value pairs. A Long value goes in as a long extra and any other value is
     * cast to String, so an odd count or another value type throws.
     */
    private static <T extends Activity> T open(Class<T> type, Object... extras) {
        Intent intent = new Intent(LearningToolsApplication.getInstance(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Long) intent.putExtra((String) extras[i], (Long) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String name(GridView grid, int position) {
        // The picker's adapter holds Subject objects; this reads the name at a position.
        return ((Subject) grid.getAdapter().getItem(position)).getName();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in order; when none was started the result is null and the class
        // check throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ListView listTutors(boolean registered, String zipCode) throws Exception {
        TutorTestSupport.signIn(registered);
        TutorListActivity activity = open(TutorListActivity.class, "subjectName", "Math", "subjectId", 1L, "zipCode", zipCode);
        assertEquals("Math Tutors", activity.getPageTitle());
        ListView list = activity.findViewById(R.id.tutor_list);
        // Because && binds tighter than ||, this waits for either an adapter, or a visible empty
        // view that already has its message text.
        StubServerRule.await(() -> list.getAdapter() != null || list.getEmptyView().getVisibility() == View.VISIBLE
                && ((TextView) list.getEmptyView()).length() > 0);
        return list;
    }

    @Test
    public void pickerGoesDownAndUpALevelAndOpensTheTutorListOfTheChosenSubject() throws Exception {
        TutorTestSupport.signIn(false);
        TutorTestSupport.loadSubjects();
        SelectTutorSubjectActivity activity = open(SelectTutorSubjectActivity.class,
                "subjectName", "Math", "subjectId", 1L, "zipCode", "10001");
        GridView grid = activity.findViewById(R.id.gridview);
        StubServerRule.await(() -> grid.getAdapter() != null);
        // The top level under Math shows its three child subjects in this order.
        assertEquals("Algebra Geometry Calculus", name(grid, 0) + " " + name(grid, 1) + " " + name(grid, 2));

        // Clicking Algebra goes one level down; wait until its children have replaced the grid.
        grid.performItemClick(null, 0, 0);
        StubServerRule.await(() -> name(grid, 1).equals("Algebra 1"));
        assertEquals("Algebra", name(grid, 0));
        // Home goes back up one level instead of closing the picker.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        StubServerRule.await(() -> name(grid, 1).equals("Geometry"));

        // Clicking Geometry opens the tutor list rather than another level, carrying its id 12 and
        // the zip code passed in.
        grid.performItemClick(null, 1, 0);
        // The list is started only after the click's work completes, so wait until an intent is
        // recorded.
        StubServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = next(activity, TutorListActivity.class);
        assertEquals("Geometry", list.getStringExtra("subjectName"));
        assertEquals(12, list.getLongExtra("subjectId", 0));
        assertEquals("10001", list.getStringExtra("zipCode"));
    }

    @Test
    public void aLevelThatFailsToLoadLeavesThePathAtTheShownLevelSoHomeClosesThePicker() throws Exception {
        TutorTestSupport.signIn(false);
        TutorTestSupport.loadSubjects();
        SelectTutorSubjectActivity activity = open(SelectTutorSubjectActivity.class, "subjectName", "Math", "subjectId", 1L);
        GridView grid = activity.findViewById(R.id.gridview);
        StubServerRule.await(() -> grid.getAdapter() != null);
        SubjectStore store = new SubjectStore(activity);
        // Dropping the subject table makes loading the next level fail.
        store.getWritableDatabase().execSQL("DROP TABLE " + SubjectStore.TABLE);
        store.close();

        grid.performItemClick(null, 0, 0);
        // The dialog shown right after the click is the loading dialog; once it hides, the failed
        // load has finished.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        StubServerRule.await(() -> !loading.isShowing());
        // The failed level never became the shown one, so home has no level to go back up to and
        // finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listShowsTheSubjectsTutorsNearTheZipCodeAndOpensTheirDetailsOrRequest() throws Exception {
        ListView list = listTutors(true, "10001");
        assertEquals(2, list.getAdapter().getCount());
        // The adapter count is known before the rows are laid out, so wait until the list has two
        // child views.
        StubServerRule.await(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("Ben Okafor", ((TextView) row.findViewById(R.id.tutor_name)).getText().toString());

        Activity activity = (Activity) list.getContext();
        // Clicking the name opens details for subject 1 and stores that row's tutor in
        // currentTutor.
        row.findViewById(R.id.tutor_name).performClick();
        assertEquals(1, next(activity, TutorDetailActivity.class).getLongExtra("subjectId", 0));
        assertEquals("Ben Okafor", LearningToolsApplication.currentTutor.getName());

        // For a registered user the request button opens the form for tutor 502.
        row.findViewById(R.id.tutor_request).performClick();
        Intent request = next(activity, RequestTutorActivity.class);
        assertEquals(502, request.getLongExtra("tutorId", 0));
        assertEquals(1, request.getLongExtra("subjectId", 0));
    }

    @Test
    public void listWithoutTutorsSaysSoAndAGuestIsAskedToSignInBeforeARequest() throws Exception {
        ListView empty = listTutors(false, "99999");
        // Zip 99999 has no tutors, so the empty view shows a message naming the zip code.
        assertEquals("No tutors were found near 99999.", ((TextView) empty.getEmptyView()).getText().toString());

        ListView list = listTutors(false, "94105");
        StubServerRule.await(() -> list.getChildCount() == 1);
        // A guest asking for a tutor is sent to create an account first.
        list.getChildAt(0).findViewById(R.id.tutor_request).performClick();
        next((Activity) list.getContext(), CreateAccountActivity.class);
    }

    private static int position(GridView grid, String name) {
        // Linear search by shown name; a missing name fails the test with that name in the
        // message.
        for (int i = 0; i < grid.getCount(); i++) if (name.equals(name(grid, i))) return i;
        throw new AssertionError(name + " is not on the grid");
    }

    /** From the find-a-tutor screen on top: Math, then Geometry near 10001; answers the tutors' list. */
    private static ListView openGeometryTutors(AppHost host) throws Exception {
        // top() is the screen now showing, and each settle() after a click gives the screen that
        // click brought up.
        Activity findTutor = host.top();
        ((EditText) findTutor.findViewById(R.id.zip_code)).setText("10001");
        GridView grid = findTutor.findViewById(R.id.gridview);
        grid.performItemClick(null, position(grid, "Math"), 0);
        GridView subjects = host.settle().findViewById(R.id.gridview);
        subjects.performItemClick(null, position(subjects, "Geometry"), 0);
        return host.settle().findViewById(R.id.tutor_list);
    }

    @Test
    public void aGuestTakesTheTutorListsAccountOfferRegistersAndThenRequestsTheTutor() throws Exception {
        // The return link on the launch screen, then the negative button of the dialog that
        // follows, reach the find-a-tutor screen as a guest.
        host.launch().findViewById(R.id.link_return).performClick();
        host.settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        // As a guest, the first Geometry tutor's request leads to the account offer, and its
        // create button opens registration.
        openGeometryTutors(host).getChildAt(0).findViewById(R.id.tutor_request).performClick();
        TutorTestSupport.click(host.settle().findViewById(R.id.button_create_account));

        Activity register = host.settle();
        ((EditText) register.findViewById(R.id.email_text)).setText("new@example.com");
        ((EditText) register.findViewById(R.id.password_text)).setText("password1");
        register.findViewById(R.id.button_register).performClick();
        // Registering returns to the find-a-tutor screen, and the session user is now registered
        // under the typed email.
        assertTrue(host.settle() instanceof FindTutorDrawerActivity);
        assertTrue(Session.getCurrentUser().isRegistered());
        assertEquals("new@example.com", Session.getCurrentUser().getEmail());

        // The same path now reaches the request form for tutor 502 instead of the account offer.
        openGeometryTutors(host).getChildAt(0).findViewById(R.id.tutor_request).performClick();
        assertEquals(502, ((RequestTutorActivity) host.settle()).getIntent().getLongExtra("tutorId", 0));
    }

    /**
     * Long enough to need more than the four collapsed lines, so the about text can be expanded.
     */
    private static final String ABOUT = "Engineer who tutors geometry, calculus and physics, with patience and many worked examples."
            + " Before tutoring he built robots for ten years, and he still brings a small one to a first lesson to show how"
            + " the math makes it move.";

    /**
     * The about text is spliced inside single quotes in the JSON, so it must not contain a single
     * quote.
     */
    private TutorDetailActivity openDetails(boolean registered, String about) throws Exception {
        TutorTestSupport.signIn(registered);
        LearningToolsApplication.currentTutor = ApiClient.GSON.fromJson("{id: 502, name: 'Ben Okafor', hobbies: 'Robotics',"
                + " about: '" + about + "',"
                + " scores: [{name: 'ACT Math', value: 35}], education: [{school: 'Tech', degree: 'MS', year: 2015}],"
                + " subjects: [{id: 12, name: 'Geometry'}, {id: 13, name: 'Calculus'}]}", Tutor.class);
        // Details read the tutor from the static field; only the subject id travels as an extra.
        return open(TutorDetailActivity.class, "subjectId", 1L);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsShowTheProfileExpandTheAboutZoomThePhotoAndRequestTheTutor() throws Exception {
        TutorDetailActivity activity = openDetails(true, ABOUT);
        assertEquals("Ben Okafor", text(activity, R.id.tutor_name));
        // Each score shows as name: value, each education entry as school - degree, year, and the
        // subjects one per line.
        assertEquals("ACT Math: 35", text(activity, R.id.tutor_scores));
        assertEquals("Tech - MS, 2015", text(activity, R.id.tutor_education));
        assertEquals("Geometry\nCalculus", text(activity, R.id.tutor_subjects));

        TextView about = activity.findViewById(R.id.tutor_about);
        TutorTestSupport.click(about);
        // Advance the main looper 300 ms so the expand animation has run before maxLines is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Expanded, the view allows 200 lines; a second click brings it back to 4.
        assertEquals(200, about.getMaxLines());
        TutorTestSupport.click(about);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, about.getMaxLines());

        TutorTestSupport.click(activity.findViewById(R.id.tutor_image));
        assertTrue(next(activity, ImageOverlayActivity.class).hasExtra("imageInfo"));
        TutorTestSupport.click(activity.findViewById(R.id.request_button));
        Intent request = next(activity, RequestTutorActivity.class);
        assertEquals(502, request.getLongExtra("tutorId", 0));
        assertEquals(1, request.getLongExtra("subjectId", 0));

        // Without a current tutor the request button starts nothing.
        LearningToolsApplication.currentTutor = null;
        TutorTestSupport.click(activity.findViewById(R.id.request_button));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsOfferAGuestACallInsteadOfARequest() throws Exception {
        TutorDetailActivity activity = openDetails(false, "Patient.");
        // A one-word about fits in the collapsed lines, so the expand arrow is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.expand_arrow).getVisibility());
        // For a guest the button is labelled for a call rather than a request.
        assertEquals(activity.getString(R.string.button_tutor_call), text(activity, R.id.request_button));
        TutorTestSupport.click(activity.findViewById(R.id.request_button));
        // no dialer here: the number is shown instead
        assertEquals(activity.getString(R.string.phone_tutoring),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void requestFormIsPrefilledRefusesMissingFieldsAndSendsTheRequest() throws Exception {
        TutorTestSupport.signIn(true);
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<RequestTutorActivity> form = Robolectric.buildActivity(RequestTutorActivity.class,
                new Intent().putExtra("tutorId", 501L).putExtra("subjectId", 1L)).setup();
        RequestTutorActivity activity = form.get();
        // Name and email come from the user that TutorTestSupport signed in.
        assertEquals("Sam Lee", text(activity, R.id.name));
        assertEquals("student@example.com", text(activity, R.id.email));
        // the user types a name, leaves the app for a moment and comes back: the name stays
        ((TextView) activity.findViewById(R.id.name)).setText("Samuel Lee");
        form.pause().stop().restart().start().resume();
        assertEquals("Samuel Lee", text(activity, R.id.name));

        // Submitting with phone, zip code and terms missing shows one dialog that lists the three
        // errors, one per line, in this order.
        TutorTestSupport.click(activity.findViewById(R.id.button_submit));
        String errors = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wrap_text)).getText().toString();
        assertEquals(activity.getString(R.string.profile_error_phone_number) + "\n"
                + activity.getString(R.string.profile_error_zip_code_not_valid) + "\n"
                + activity.getString(R.string.message_tou_not_checked), errors);
        // Nothing reaches the server while the form has errors.
        assertTrue(stub.server.tutors.requests.isEmpty());

        ((TextView) activity.findViewById(R.id.phone)).setText("(555) 123-4567");
        ((TextView) activity.findViewById(R.id.zip_code)).setText("10001");
        ((CheckBox) activity.findViewById(R.id.terms_agree)).setChecked(true);
        TutorTestSupport.click(activity.findViewById(R.id.button_submit));
        // A valid form is sent, and the activity finishes once the server replies.
        StubServerRule.await(activity::isFinishing);
        next(activity, ThankYouActivity.class);
        // The first request body the stub server recorded holds the edited name, the zip code and
        // subject 1.
        JsonObject sent = stub.server.tutors.requests.get(0);
        assertEquals("Samuel Lee 10001 1", sent.get("name").getAsString() + " " + sent.get("zipCode").getAsString()
                + " " + sent.get("subjectId").getAsLong());
    }

    @Test
    public void thankYouGoesBackToFindATutor() {
        ThankYouActivity activity = Robolectric.setupActivity(ThankYouActivity.class);
        activity.onBackPressed();
        Intent home = next(activity, FindTutorDrawerActivity.class);
        // The flags must be exactly these two; any further flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(activity.isFinishing());
    }
}
