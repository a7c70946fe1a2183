package com.obvono.learningtools.activity;

import static com.obvono.learningtools.activity.TestListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.fragment.FlashcardConceptListFragment;
import com.obvono.learningtools.fragment.LearnConceptListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ApiClient;
import unnamed.Card;
import unnamed.CardPart;
import unnamed.CardPartHelper;
import unnamed.Flashcard;
import unnamed.HierarchyNode;
import unnamed.ProblemDatabase;
import unnamed.ProblemRepository;
import unnamed.SubjectNode;
import unnamed.SubjectSelectedEvent;

/** Learn by concept and flashcards by concept, with the stand-in's catalogue (subject 1, concepts 102 and 103). */
@RunWith(RobolectricTestRunner.class)
public class ConceptTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Before
    public void signIn() throws Exception {
        TestListTest.signInGuest();
        // Clears the application-wide current subject, so the learn list starts without one and
        // has to ask for a choice.
        LearningToolsApplication.setCurrentProblemSubject(null);
    }

    /** Stores subject 1 and its problems, as the list screens' sync does. */
    private static void storeSubjectProblems() throws Exception {
        TestListTest.chooseSubject(1);
        // This repository writes to the app's ProblemDatabase; the flashcard test shows a set has
        // cards only after this store.
        ProblemRepository problems = new ProblemRepository(new ProblemDatabase(LearningToolsApplication.getInstance()),
                LearningToolsApplication.getInstance().getAppComponent().subjectRepository(), new ApiClient());
        // The fetch answers on the main looper, and only then are the problems stored under
        // subject 1; the await keeps the looper running until problem 102 reads back.
        new ApiClient().get("subjects/1/problems", Flashcard[].class, r -> problems.storeProblems(1, Arrays.asList((Flashcard[]) r)), null);
        await(() -> problems.getProblem(102) != null);
    }

    private static String page(WebView view) {
        // Reads the HTML last passed to loadDataWithBaseURL, which is how these screens fill their
        // WebViews.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void learnListAsksForASubjectThenShowsItsConceptTreeAndOpensAConcept() throws Exception {
        // Subjects are loaded before the activity starts, and the await holds until the count is
        // above zero.
        LearningToolsApplication.getInstance().getAppComponent().subjectRepository().loadSubjects(0, "");
        await(() -> LearningToolsApplication.getSubjectCount() > 0);
        LearnConceptListDrawerActivity activity = Robolectric.setupActivity(LearnConceptListDrawerActivity.class);
        // With no current subject the screen starts SelectProblemSubjectActivity, passing
        // sectionId 3.
        Intent selection = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectProblemSubjectActivity.class.getName(), selection.getComponent().getClassName());
        assertEquals(3, selection.getIntExtra("sectionId", 0));

        // Posting SubjectSelectedEvent on the app's event bus plays the part of the selection
        // screen's answer; the concept list then fills with two rows.
        LearningToolsApplication.getInstance().getAppComponent().eventBus().post(new SubjectSelectedEvent(
                LearningToolsApplication.getInstance().getAppComponent().subjectRepository().getSubject(1)));
        ListView list = activity.conceptFragment.listView;
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is a parent node and row 1 is its child at depth 1.
        assertFalse(((HierarchyNode) list.getAdapter().getItem(0)).isLeaf());
        assertEquals(1, ((HierarchyNode) list.getAdapter().getItem(1)).getDepth());

        // Clicking the child row opens LearnConceptActivity for node 103.
        list.performItemClick(null, 1, 0);
        Intent concept = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnConceptActivity.class.getName(), concept.getComponent().getClassName());
        assertEquals(103, concept.getLongExtra("subjectNodeId", 0));

        LearnConceptListFragment fragment = activity.conceptFragment;
        List<SubjectNode> nodes = new ArrayList<>(fragment.subjectNodes);
        // The current nodes are copied and set back, and a "slope" search then leaves a single
        // row.
        TestListTest.withoutView(fragment, () -> {
            fragment.setSubjectNodes(nodes);
            fragment.startSearch("slope");
        });
        assertEquals(1, fragment.listView.getAdapter().getCount());
    }

    @Test
    public void conceptStepsThroughItsExamplesByButtonAndSwipeWithinBoundsAndKeepsThePlaceOnRotation() throws Exception {
        storeSubjectProblems();
        Intent intent = new Intent().putExtra("subjectNodeId", 102L).putExtra("subjectNodeName", "Linear Equations");
        ActivityController<LearnConceptActivity> controller = Robolectric.buildActivity(LearnConceptActivity.class, intent).setup();
        LearnConceptActivity activity = controller.get();
        // Waits for the first example's question; its solution step is on the same page.
        await(() -> shadowOf(activity.questionWebView).getLastLoadDataWithBaseURL() != null
                && page(activity.questionWebView).contains("Solve 4x = 12."));
        assertTrue(page(activity.questionWebView).contains("Divide both sides by 4."));
        // The first example has no previous arrow.
        assertEquals(View.GONE, activity.prevImage.getVisibility());

        activity.findViewById(R.id.next_question).performClick();
        // Two seconds of looper time let the change of example finish before the index is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, activity.currentIndex);
        // Index 1 is the last example: the next arrow is hidden, and a further onNextClicked
        // leaves the index at 1.
        assertEquals(View.GONE, activity.nextImage.getVisibility());
        activity.onNextClicked();
        assertEquals(1, activity.currentIndex);
        String second = page(activity.questionWebView);

        // A swipe from x 200 to 600 goes back one example; the swipe from 600 to 200 moves forward
        // again to index 1 before the rotation.
        FlashcardStackTest.swipe(activity, 200, 600);
        assertEquals(0, activity.currentIndex);
        assertTrue(page(activity.questionWebView).contains("Solve 4x = 12."));
        FlashcardStackTest.swipe(activity, 600, 200);

        // recreate() plays a rotation; the new activity must keep index 1 and show the same page.
        LearnConceptActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rotated.currentIndex);
        assertEquals(second, page(rotated.questionWebView));

        // a concept the service can't load is said so
        rotated.subjectNodeService.loadSubjectNode(999);
        // The alert's message names the id that was asked for.
        assertEquals("Concept 999 not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void flashcardListFromTheResultsLinkShowsConceptAndOtherTabsAndOpensASet() throws Exception {
        LearningToolsApplication.getInstance().getAppComponent().subjectRepository().loadSubjects(0, "");
        await(() -> LearningToolsApplication.getSubjectCount() > 0);
        // problemSubjectId 1 opens the list for subject 1 directly, with no subject choice.
        FlashcardConceptListDrawerActivity activity = Robolectric.buildActivity(FlashcardConceptListDrawerActivity.class,
                new Intent().putExtra("problemSubjectId", 1L)).setup().get();
        await(() -> activity.tabLayout.getVisibility() == View.VISIBLE);
        // The tab labels carry counts: two tests by concept and one other test.
        assertEquals("2 tests by concept", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("1 other test", activity.tabLayout.getTabAt(1).getText().toString());

        FlashcardConceptListFragment concepts = null;
        // Every fragment is cast to FlashcardConceptListFragment; the one holding two concepts is
        // the concept tab.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((FlashcardConceptListFragment) f).getConceptCount() == 2) concepts = (FlashcardConceptListFragment) f;
        }
        // Clicking the first concept starts FlashcardConceptActivity for problem 102 with the
        // flashcards title image.
        concepts.listView.performItemClick(null, 0, 0);
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashcardConceptActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(102, set.getLongExtra("problemId", 0));
        assertEquals("flashcards.svg", set.getStringExtra("titleSvgName"));

        FlashcardConceptListFragment fragment = concepts;
        List<HierarchyNode> shown = new ArrayList<>(fragment.allConcepts);
        TestListTest.withoutView(fragment, () -> {
            fragment.setConcepts(shown);
            fragment.startSearch("slope");
        });
        assertEquals(1, fragment.listView.getAdapter().getCount());

        // a subject without sets: its loading ends all the same
        ActivityController<FlashcardConceptListDrawerActivity> empty = Robolectric.buildActivity(
                FlashcardConceptListDrawerActivity.class, new Intent().putExtra("problemSubjectId", 3L)).setup();
        // Subject 3 has no sets; the test takes the loading dialog shown at start and waits for it
        // to close.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        empty.destroy();
    }

    /**
     * The answer part ids of the current card in their shown order, compared across recreate().
     */
    private static List<Long> answerOrder(FlashcardConceptActivity activity) {
        List<Long> ids = new ArrayList<>();
        for (CardPart part : activity.cards.get(activity.currentCard).getCard().getAnswers()) ids.add(part.getId());
        return ids;
    }

    /** Picks the right (or a wrong) answer in the page, as its bridge reports it, and lets the card turn. */
    private static void pick(FlashcardConceptActivity activity, boolean right) {
        Card card = activity.cards.get(activity.currentCard).getCard();
        // Positions passed to onAnswerSelectedJs are 1-based. The right answer is index + 1; a
        // wrong one is the next position round, (index + 1) % size + 1. For example, index 2 of 3
        // answers gives 3 for right and 1 for wrong.
        int index = card.getAnswers().indexOf(CardPartHelper.findCorrectAnswer(card));
        activity.onAnswerSelectedJs(right ? index + 1 : (index + 1) % card.getAnswers().size() + 1);
        // One second of looper time lets the card turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void flashcardsTurnToTheRightOrWrongAnswerSideFlipBackMoveBySwipeAndKeepTheAnswerOrder() throws Exception {
        // a set not yet on the device has no cards: its loading ends
        ActivityController<FlashcardConceptActivity> none = Robolectric.buildActivity(FlashcardConceptActivity.class,
                new Intent().putExtra("problemId", 102L)).setup();
        // Before the store, problem 102 has no cards, and its loading dialog is already closed.
        assertTrue(none.get().cards.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        none.destroy();

        storeSubjectProblems();
        Intent intent = new Intent().putExtra("problemId", 102L).putExtra("problemName", "Linear Equations");
        ActivityController<FlashcardConceptActivity> controller = Robolectric.buildActivity(FlashcardConceptActivity.class, intent).setup();
        FlashcardConceptActivity activity = controller.get();
        await(() -> activity.cards != null && activity.cards.get(0).getCard() != null);
        // The question page reports a pick through the Android.answerSelected bridge call, here
        // with position 3 among its answers.
        assertTrue(page(activity.questionWebView).contains("Android.answerSelected(3)"));

        pick(activity, true);
        // Child 1 of the flipper is the answer side; after a right pick it shows the correct
        // answer without a "Your Answer" line.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertTrue(page(activity.answerWebView).contains("Correct Answer:</strong> x = 3"));
        assertFalse(page(activity.answerWebView).contains("Your Answer"));
        // onAnswerReady turns the card back to the question side once a second of looper time has
        // run.
        activity.onAnswerReady();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, activity.viewFlipper.getDisplayedChild());

        // Swiping right to left moves on to card 1, whose card may load later, hence the wait.
        FlashcardStackTest.swipe(activity, 600, 200);
        assertEquals(1, activity.currentCard);
        await(() -> activity.cards.get(1).getCard() != null);
        // A wrong pick adds the chosen answer to the answer side.
        pick(activity, false);
        assertTrue(page(activity.answerWebView).contains("Your Answer"));
        List<Long> order = answerOrder(activity);

        // After recreate, the current card, its answer order and the shown answer side all stay as
        // they were.
        FlashcardConceptActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rotated.currentCard);
        assertEquals(order, answerOrder(rotated));
        assertTrue(page(rotated.answerWebView).contains("Your Answer"));
    }
}
