/*
 * Tests the flashcard maker, editor and practice screens against the stub server. A
 * FlashcardService of the test's own builds stacks and checks what the server holds. Helpers
 * create a Spanish stack with numbered cards, find the nth EditText in a dialog by a depth-first
 * walk, fill and confirm the latest dialog, read a dialog's message, and replay a swipe as three
 * touch events. The practice test also checks that shuffle order, position, flip side and speech
 * survive recreation, and that the activity can be torn down while the next card is sliding in.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.fragment.FlashcardMakerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.Card;
import unnamed.CardPart;
import unnamed.FlashcardService;
import unnamed.Session;

@RunWith(RobolectricTestRunner.class)
public class FlashcardStackTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * A separate service on the same application talks to the stub server directly, so tests can
     * seed stacks and read back what the screens saved.
     */
    private final FlashcardService service = new FlashcardService(LearningToolsApplication.getInstance(), new ApiClient());

    /** A stack of the signed-in user with cards "f1"/"b1", "f2"/"b2", ... */
    private long stackWithCards(int cards) throws Exception {
        long userId = Session.getCurrentUserId();
        service.createStack("Spanish");
        // Each await polls until the server shows the change. The lookup takes index 0 as the new
        // stack, so the user must start with no stacks.
        StubServerRule.await(() -> service.getStacks(userId).size() == 1);
        long id = service.getStacks(userId).get(0).getId();
        for (int i = 1; i <= cards; i++) {
            // The lambda needs an effectively final copy of the loop counter. Each card is awaited
            // before the next is saved, so for three cards the size check sees 1, then 2, then 3.
            final int count = i;
            Card card = new Card();
            card.setQuestion("f" + i);
            CardPart back = new CardPart();
            back.setText("b" + i);
            card.setAnswers(java.util.Collections.singletonList(back));
            service.saveCard(id, card);
            StubServerRule.await(() -> service.getStacks(userId).get(0).getQuestions().size() == count);
        }
        return id;
    }

    private static EditText field(View view, int index) {
        // Fields are gathered depth first in layout order, so index 0 is the first field shown; in
        // the card dialog the question field comes before the answer field.
        List<EditText> found = new ArrayList<>();
        collect(view, found);
        return found.get(index);
    }

    private static void collect(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Types the texts into the latest dialog's fields and presses its button. */
    private static void answer(int button, String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fills only as many fields as texts are given, so a call with no texts just presses the
        // button, as the confirm steps do.
        for (int i = 0; i < texts.length; i++) field(dialog.getWindow().getDecorView(), i).setText(texts[i]);
        dialog.getButton(button).performClick();
        // Idling runs what the button posted, such as the save request and any follow-up dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        View text = dialog.findViewById(R.id.wrap_text);
        // Reads the app's wrap_text view when the dialog has one, otherwise the platform message
        // view.
        return ((TextView) (text != null ? text : dialog.findViewById(android.R.id.message))).getText().toString();
    }

    @Test
    public void makerCreatesRenamesAndDeletesStacksRefusingDuplicatesAndOffersEditForAnEmptyStack() throws Exception {
        TestListTest.signInGuest();
        FlashcardMakerDrawerActivity activity = Robolectric.setupActivity(FlashcardMakerDrawerActivity.class);
        FlashcardMakerFragment fragment = (FlashcardMakerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The adapter is set once the stacks load, so clicks wait for it.
        StubServerRule.await(() -> fragment.adapter != null);

        activity.findViewById(R.id.fab_add_stack).performClick();
        answer(AlertDialog.BUTTON_POSITIVE, "Biology");
        StubServerRule.await(() -> fragment.adapter.getCount() == 1);
        // Creating a stack opens the editor for it, passing the stack's name.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashcardEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Biology", editor.getStringExtra("problemName"));

        // The empty-message view also starts a new stack. A name that differs only in case is
        // refused with the duplicate message, and nothing is added.
        activity.findViewById(R.id.empty_message).performClick();
        answer(AlertDialog.BUTTON_POSITIVE, "biology");
        assertEquals(activity.getString(R.string.message_duplicate_Name, "biology"), message(ShadowDialog.getLatestDialog()));
        activity.findViewById(R.id.fab_add_stack).performClick();
        answer(AlertDialog.BUTTON_POSITIVE, "Chemistry");
        StubServerRule.await(() -> fragment.adapter.getCount() == 2);

        // handleMenuAction acts on selectedFlashcard, so that field is set first. With code 102
        // the dialog takes a new name, and the await expects the surrounding spaces to be trimmed.
        fragment.selectedFlashcard = fragment.adapter.getItem(0);
        fragment.handleMenuAction(102);
        answer(AlertDialog.BUTTON_POSITIVE, " Botany ");
        StubServerRule.await(() -> "Botany".equals(fragment.adapter.getItem(0).getName()));

        fragment.selectedFlashcard = fragment.adapter.getItem(1);
        // Code 103, confirmed with no text, removes the second stack from both the grid and the
        // server.
        fragment.handleMenuAction(103);
        answer(AlertDialog.BUTTON_POSITIVE);
        StubServerRule.await(() -> fragment.adapter.getCount() == 1);
        assertEquals(1, service.getStacks(Session.getCurrentUserId()).size());

        fragment.selectedFlashcard = fragment.adapter.getItem(0);
        // Code 100 on a stack with no cards shows message_no_questions. Confirming that message
        // opens the editor for the stack.
        fragment.handleMenuAction(100);
        assertEquals(activity.getString(R.string.message_no_questions), message(ShadowDialog.getLatestDialog()));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Botany", shadowOf(activity).getNextStartedActivity().getStringExtra("problemName"));
    }

    /**
     * Native graphics mode makes draw produce real pixels, which the colour check below reads back
     * from a bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void makerGridShowsEachStacksNameOnItsCard() throws Exception {
        TestListTest.signInGuest();
        stackWithCards(0);
        FlashcardMakerDrawerActivity activity = Robolectric.setupActivity(FlashcardMakerDrawerActivity.class);
        FlashcardMakerFragment fragment = (FlashcardMakerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        StubServerRule.await(() -> fragment.gridView.getChildCount() == 1);
        View cell = fragment.gridView.getChildAt(0);
        Bitmap picture = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the card image is drawn, so the sampled row shows the card behind the name, not the
        // name's own text.
        cell.findViewById(R.id.image_flash_card).draw(new Canvas(picture));
        TextView name = cell.findViewById(R.id.stack_name);
        assertEquals("Spanish", name.getText().toString());
        // the card's colour behind the white name, at the name's left and right ends as in its middle
        for (int x : new int[] {cell.getWidth() / 4, cell.getWidth() / 2, cell.getWidth() * 3 / 4}) {
            assertEquals(activity.getColor(R.color.ButtonBackground), picture.getPixel(x, name.getTop() + name.getHeight() / 2));
        }
    }

    @Test
    public void editorAddsChangesAndRemovesCards() throws Exception {
        TestListTest.signInGuest();
        long id = stackWithCards(0);
        Intent intent = new Intent().putExtra("problemId", id).putExtra("problemName", "Spanish");
        FlashcardEditActivity activity = Robolectric.buildActivity(FlashcardEditActivity.class, intent).setup().get();
        for (String word : new String[] {"uno", "dos", "tres"}) {
            activity.findViewById(R.id.add_card).performClick();
            // Each add opens a dialog with a question field and an answer field, for example uno
            // and uno!.
            answer(AlertDialog.BUTTON_POSITIVE, word, word + "!");
        }
        ListView cards = activity.findViewById(R.id.card_list);
        StubServerRule.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);

        // Tapping a card reopens its dialog. The list shows the question and answer joined by a
        // newline, so item 1 becomes two\n2.
        cards.performItemClick(null, 1, 0);
        answer(AlertDialog.BUTTON_POSITIVE, "two", "2");
        StubServerRule.await(() -> "two\n2".equals(cards.getAdapter().getItem(1)));
        cards.performItemClick(null, 0, 0);
        // The neutral button deletes the card. Once uno is gone, the server's first card is two.
        answer(AlertDialog.BUTTON_NEUTRAL);
        StubServerRule.await(() -> cards.getAdapter().getCount() == 2);
        assertEquals("two", service.getStacks(Session.getCurrentUserId()).get(0).getQuestions().get(0).getQuestion());
    }

    /** A quick horizontal fling across the activity, e.g. from x 600 to 200 for a left swipe. */
    static void swipe(android.app.Activity activity, int fromX, int toX) {
        // All three events share down time t, with event times 10 ms apart, and y stays at 300 so
        // only x moves. Two seconds of idling let the slide animation finish.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static List<Long> order(FlashcardPracticeActivity activity) {
        List<Long> ids = new ArrayList<>();
        for (Card card : activity.currentCards) ids.add(card.getId());
        return ids;
    }

    @Test
    public void practiceFlipsMovesBySwipeShufflesAndKeepsPlaceOrderAndSpeechAcrossRotation() throws Exception {
        TestListTest.signInGuest();
        long id = stackWithCards(3);
        Intent intent = new Intent().putExtra("problemId", id).putExtra("problemName", "Spanish");
        ActivityController<FlashcardPracticeActivity> controller = Robolectric.buildActivity(FlashcardPracticeActivity.class, intent).setup();
        FlashcardPracticeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cards start in saved order, so the first question is f1.
        assertEquals("f1", activity.questionText.getText().toString());

        activity.findViewById(R.id.flashcard_flip).performClick();
        // The flip animation needs idle time before the flipper shows child 1, the answer side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals("b1", activity.answerText.getText().toString());

        swipe(activity, 600, 200);
        assertEquals("f2", activity.questionText.getText().toString());
        assertEquals(0, activity.viewFlipper.getDisplayedChild());

        // Speech is turned on here so that it can be checked after recreation. Shuffling resets
        // the position to index 0.
        shadowOf(activity).clickMenuItem(R.id.action_speech);
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        assertTrue(activity.shuffled);
        assertEquals(0, activity.currentIndex);
        swipe(activity, 600, 200);
        // Moves to index 1 and flips to the back, which is the state recreation must keep.
        activity.cardFlipClicked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Long> shuffled = order(activity);
        String back = activity.answerText.getText().toString();

        // recreate builds a new activity instance, so all later reads go through the returned one.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shuffled, order(activity));
        assertEquals(1, activity.currentIndex);
        assertEquals(back, activity.answerText.getText().toString());
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertTrue(activity.speechEnabled);

        // Shuffle toggles, so a second press turns it off; onShake turns it back on and resets to
        // the first card.
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        assertFalse(activity.shuffled);
        activity.onShake(1);
        assertTrue(activity.shuffled);
        assertEquals(0, activity.currentIndex);

        // with speech on, the user leaves while the next card slides back in
        String first = activity.questionText.getText().toString();
        // The loop steps the looper one task at a time until the question text changes, stopping
        // while the next card is sliding in. The activity is then torn down with speech still on,
        // and the remaining tasks are run.
        activity.onNextClicked();
        while (first.equals(activity.questionText.getText().toString())) shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
