/*
 * Shows the cards of one subject node one at a time as HTML in a WebView, with previous and next
 * arrows, swipes and a share menu item. onCreate binds views, injects the services, looks up the
 * node from the intent and registers listeners; onResume then either syncs the node first or loads
 * it directly. When the node arrives, showCurrentCard asks subjectNodeService for the card at
 * currentIndex, and the card comes back through onCardLoaded to showQuestion, which renders it and
 * updates the arrows and subtitle. Navigation changes currentIndex first, then flipToCard slides
 * the view out and loads the new card. currentIndex survives recreation through the saved instance
 * state.
 */
package com.obvono.learningtools.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.Card;
import unnamed.CardHelper;
import unnamed.CardPart;
import unnamed.CardHtmlBuilder;
import unnamed.HtmlHelper;
import unnamed.ImageEncoder;
import unnamed.LogHelper;
import unnamed.Log2;
import unnamed.Session;
import unnamed.ShareHelper;
import unnamed.SubjectNode;
import unnamed.SubjectNodeItem;
import unnamed.SubjectNodeService;
import unnamed.SyncRequest;
import unnamed.SyncRepository;
import unnamed.UrlHelper;
import unnamed.User;

public class LearnConceptActivity extends SwipeActivity {

    /**
     * Set by LearnConceptActivity_ViewBinding when ButterKnife.bind runs in onCreate; they are
     * null before that and again after unbind.
     */
    public WebView questionWebView;
    public SvgImageView prevImage;
    public SvgImageView nextImage;

    /**
     * Zero-based position of the shown card within the node's items; saved under "currentCard" and
     * restored when the activity is recreated.
     */
    public int currentIndex = 0;

    /**
     * Width in pixels used as the slide distance in flipToCard; set by measureScreenWidth at the
     * end of onCreate, before any navigation can happen.
     */
    public int screenWidth;

    /**
     * True only while onSwipeLeft or onSwipeRight runs, so the navigation handlers log a swipe
     * target instead of a button target.
     */
    public boolean fromSwipe = false;

    @Inject
    public SubjectNodeService subjectNodeService;

    @Inject
    public SyncRepository<SubjectNode> syncRepository;
    
    /**
     * Holds whatever getSubjectNode returned in onCreate until onSubjectNodeLoaded replaces it;
     * onResume hands it to prepare.
     */
    public SubjectNode subjectNode;

    /**
     * Final, so every prepare call from this activity passes the same owner object.
     */
    public final SyncRequest syncOwner = new SyncRequest();

    public final String getCss() {
        return CardHtmlBuilder.buildHead(this, "");
    }

    /**
     * Blanks the view with an empty document; called as the flip animation starts so the old card
     * is not seen while the view slides.
     */
    public final void clearQuestionWebView() {
        questionWebView.loadDataWithBaseURL(UrlHelper.getBaseUrl("https://www.app.example"),
                "<!DOCTYPE html><html></html>",
                "text/html",
                "utf-8",
                null);
    }

    /**
     * Builds doctype, html, a head holding getCss and a body holding buildQuestionHtml, then loads
     * it with the base URL from UrlHelper so relative references in the markup resolve against
     * that base.
     */
    public final void loadQuestionHtml(Card question) {
        String css = getCss();
        String head = HtmlHelper.wrapTag("head", css);
        String body = buildQuestionHtml(question);
        String html = HtmlHelper.wrapTag("body", body);
        StringBuilder builder = new StringBuilder();
        HtmlHelper.appendTag(builder, "html", head + html);
        questionWebView.loadDataWithBaseURL(UrlHelper.getBaseUrl("https://www.app.example"),
                "<!DOCTYPE html>" + builder.toString(),
                "text/html",
                "utf-8",
                null);
    }

    /**
     * Returns body markup: a style block, the question box, the answer list, the correct answer
     * line and the explanation, nested in main and example divs that are closed at the end.
     */
    public final String buildQuestionHtml(Card question) {
        StringBuilder builder = new StringBuilder();

        // Header
        builder.append(String.format("<style type=\"text/css\">%s</style>", CardHtmlBuilder.getStyles(this)));

        // Question
        builder.append("<div class=\"main\">");

        builder.append("<div class=\"example\">");
        builder.append("<div class=\"box question\">");

        String prefix = question.getPrefix();
        String questionText = question.getQuestion();
        String suffix = question.getSuffix();
        // A null prefix or suffix adds nothing; the question text and all answer texts are
        // inserted as HTML without escaping.
        builder.append(prefix == null ? "" : prefix);
        builder.append(questionText);
        builder.append(suffix == null ? "" : suffix);

        builder.append("</div>");

        // Options
        builder.append("<div class=\"box padded\"><strong>Possible Answers:</strong></div>");
        builder.append("<div class=\"box answers\">");
        // If several answers are marked correct the last one wins; if none is, the Correct Answer
        // line shows empty text.
        CardPart correctOption = null;
        for (CardPart option : question.getAnswers()) {
            builder.append(String.format("<a>%s</a>", option.getText()));
            if (option.isCorrect()) {
                correctOption = option;
            }
        }
        builder.append("</div>");

        // Correct answer
        builder.append("<div class=\"box explanation\">");
        builder.append(String.format("<div>%s<strong>Correct Answer:</strong> %s</div>",
                ImageEncoder.encodeAsset(this, "results_correct.png", "class=\"correct\""),
                correctOption != null ? correctOption.getText() : ""));

        // Explanation
        builder.append(String.format("<div><strong>Explanation:</strong> %s</div>", question.getExplanation()));
        builder.append("</div>");

        builder.append("</div><br/>");   // close the example
        builder.append("</div>");    // Close the main

        return builder.toString();
    }

    public final void measureScreenWidth() {
        // Measure the screen width
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        WebView webView = questionWebView;
        WebSettings webSettings = webView.getSettings();

        // The default encoding matches the utf-8 passed to loadDataWithBaseURL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Sends page console output to the debug log; returning true marks each message as
        // handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log2.debug("%s console: %s", LogHelper.getTag(), consoleMessage.message());
                return true;
            }
        });

        // Returning true for every URL stops the WebView from navigating, so a tapped link never
        // replaces the card.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });


    }

    /**
     * Starts the flip animation
     */
    public final void flipToCard(final int direction) {
        // At or below Jelly Bean (API 16) the card is shown at once without animation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            showCurrentCard();
        } else {
            // direction is -1 for next and 1 for previous; with screenWidth 1080, next slides the
            // view to x = -1080, fully off the left edge, and previous to 1080.
            ObjectAnimator animator = ObjectAnimator.ofFloat(questionWebView, "translationX", direction * screenWidth);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    clearQuestionWebView();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Loads the card for the already updated currentIndex, then slides the view
                    // back to 0; this return slide uses the default duration, not flip_speed.
                    showCurrentCard();

                    ObjectAnimator.ofFloat(questionWebView, "translationX", 0.0F).start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.setDuration(getResources().getInteger(R.integer.flip_speed)).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setAnalyticsScreen(AnalyticsEvent.EventCategory.LearnConcept);   //track the fact that we entered this screen.

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_concept);

        // finish only schedules the activity to close, so with a null user the rest of onCreate
        // still runs.
        User user = Session.getCurrentUser();
        if (user == null)
        {
            finish();
        }

        // Must follow setContentView because binding looks views up in the inflated layout;
        // configureWebView below needs questionWebView bound.
        ButterKnife.bind(this);

        // Injection must come before getSubjectNode and registerListeners use the injected
        // services.
        LearningToolsApplication
                .getInstance()
                .getAppComponent()
                .plus(new ActivityModule(this))
                .inject(this);

        resetActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Without this extra the current title is kept.
            String pageTitle = getIntent().getStringExtra("subjectNodeName");
            if (pageTitle != null) {
                setPageTitle(pageTitle);
            }
        }

        // ID of the node we took
        long subjectNodeId = getIntent().getLongExtra("subjectNodeId", -1);
        // A missing extra gives -1, which is passed to getSubjectNode as is.
        subjectNode = subjectNodeService.getSubjectNode(subjectNodeId);

        setTitleImage("concept.svg");
        LearningToolsApplication.setCurrentActivityId(5);

        // Setup the web view.  The web view shows the questions
        configureWebView();

        // Registered once here and removed in onDestroy, so the listeners exist before onResume
        // starts any sync or load.
        registerListeners();

        measureScreenWidth();
    }

    public SubjectNodeService.Listener subjectNodeListener;

    public SyncRepository.Listener<SubjectNode> syncListener;

    public final void registerListeners() {
        // Each callback posts its work with runOnUiThread, so views and subjectNode are touched on
        // the main thread whatever thread the callback arrives on.
        syncListener = new SyncRepository.Listener<SubjectNode>() {
            @Override
            public void onSyncComplete(SubjectNode node) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Load the sub nodes
                        showProgress(R.string.progress_loading);
                        // Loads by the id of the field subjectNode, not the node passed to the
                        // callback; the progress shown here is dismissed by onSubjectNodeLoaded or
                        // onError.
                        subjectNodeService.loadSubjectNode(subjectNode.getId());
                    }
                });
            }

            @Override
            public void onSyncError(SubjectNode node, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Log2.error(error);

                        AlertHelper.showAlert(LearnConceptActivity.this,
                                getString(R.string.title_dialog_error),
                                error,
                                true);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        String errorMessage = "Unauthorized";
                        Log2.error(errorMessage);
                        AlertHelper.showAlert(LearnConceptActivity.this,
                                getString(R.string.title_dialog_error),
                                errorMessage,
                                true);
                    }
                });
            }

            @Override
            public void onSyncProgress(int percent) {

            }
        };

        syncRepository.addListener(syncListener);

        subjectNodeListener = new SubjectNodeService.Listener() {
            @Override
            public void onSubjectNodeLoaded(final SubjectNode node) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The loaded node replaces the field before showCurrentCard reads its
                        // items.
                        subjectNode = node;
                        showCurrentCard();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Log2.error("subjectNodeServiceError:%s", error);
                        AlertHelper.showAlert(LearnConceptActivity.this,
                                getString(R.string.title_dialog_error),
                                error,
                                false);
                    }
                });
            }

            @Override
            public void onCardLoaded(final Card card) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is dismissed here; showCurrentCard starts card loads without
                        // showing progress.
                        showQuestion(card);
                    }
                });

            }
        };

        subjectNodeService.addListener(subjectNodeListener);
    }

    /**
     * Mirrors registerListeners so the service and repository no longer hold listeners pointing at
     * this activity once it is destroyed.
     */
    public final void unregisterListeners() {
        subjectNodeService.removeListener(subjectNodeListener);
        syncRepository.removeListener(syncListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_learn_by_concept, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterListeners();

        super.onDestroy();
    }

    /**
     * Display a particular question
     */
    public final void showQuestion(Card question) {
        loadQuestionHtml(question);

        // Example: with 5 items and currentIndex 0, prev is hidden, next is shown and the subtitle
        // gets "1" and "5"; at currentIndex 4 next is hidden.
        prevImage.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);
        nextImage.setVisibility(currentIndex == subjectNode.getItems().size() - 1 ? View.GONE : View.VISIBLE);

        setSubtitle(getString(R.string.question_of_questions, Integer.toString(currentIndex + 1), Integer.toString(subjectNode.getItems().size())));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putInt("currentCard", currentIndex);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the restored index is in place when the
        // resume-time load shows the current card; getInt gives 0 if the key is absent.
        currentIndex = savedInstanceState.getInt("currentCard");
    }

    public void onPrevClicked() {
        // Nothing moves on the first card; flipToCard(1) slides the old card off to the right.
        if (currentIndex > 0) {
            // Track the fact that you navigated to the previous question
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.LearnConcept);
            builder.setAction(AnalyticsEvent.EventAction.Selected);
            // fromSwipe marks the target as a swipe rather than the button. It is reset when a
            // move happens, and by the swipe itself when none does.
            builder.setTarget(fromSwipe ? AnalyticsEvent.EventTarget.SwipeRight : AnalyticsEvent.EventTarget.Button);
            builder.addParam(AnalyticsEvent.EventParam.Value, AnalyticsEvent.EventTarget.PreviousQuestion.getValue());
            eventTracker.track(builder.build());

            // Reset from swipe
            fromSwipe = false;

            currentIndex--;

            flipToCard(1);
        }
    }

    public void onNextClicked() {
        List<Card> questions = CardHelper.getCards(subjectNode);
        // The upper bound comes from the card list of the node; at the last card nothing happens
        // here, and a swipe resets fromSwipe itself.
        if (currentIndex < questions.size() - 1) {
            // Track the fact that you navigated to the next question
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.LearnConcept);
            builder.setAction(AnalyticsEvent.EventAction.Selected);
            builder.setTarget(fromSwipe ? AnalyticsEvent.EventTarget.SwipeLeft : AnalyticsEvent.EventTarget.Button);
            builder.addParam(AnalyticsEvent.EventParam.Value, AnalyticsEvent.EventTarget.NextQuestion.getValue());
            eventTracker.track(builder.build());

            // Reset from swipe
            fromSwipe = false;

            currentIndex++;

            // The index is increased before the flip, so showCurrentCard at the end of the
            // animation loads the new card.
            flipToCard(-1);
        }
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        // Mark the fact that we arrived here from a swipe. So button action is not tracked
        fromSwipe = true;

        onNextClicked();
        fromSwipe = false;
    }

    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        // Mark the fact that we arrived here from a swipe. So button action is not tracked
        fromSwipe = true;

        onPrevClicked();
        fromSwipe = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Returning true consumes the share item; other items go to the superclass.
            shareConcept();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initiates the share screen
     */
    public void shareConcept() {
        // Initiates the Android Share flow.
        Log2.debug("initiateShare");

        // Track the share
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory(AnalyticsEvent.EventCategory.LearnConcept);
        builder.setAction(AnalyticsEvent.EventAction.Selected);
        builder.setTarget(AnalyticsEvent.EventTarget.Share);
        eventTracker.track(builder.build());

        ShareHelper.share(this);
    }

    @Override
    public void onResume() {
        // Each resume repeats the sync check or load, so coming back to the screen reloads the
        // node and shows the card at currentIndex again.
        super.onResume();

        // The owner and node must be set before isSyncRequired is asked. When a sync runs, syncListener
        // starts the node load after it finishes; otherwise the node is loaded directly here.
        syncRepository.prepare(syncOwner, subjectNode);

        // Loading
        if (syncRepository.isSyncRequired(3600L)) {
            // This progress stays until a sync or load callback dismisses it; onSyncComplete shows
            // loading progress in its place.
            showProgress(R.string.progress_sync_concept);
            syncRepository.sync();
        }
        else
        {
            // If onCreate found no node, nothing is loaded and no progress is shown.
            if (subjectNodeService != null && subjectNode != null)
            {
                showProgress(R.string.progress_loading);
                subjectNodeService.loadSubjectNode(subjectNode.getId());
            }
        }
    }

    /**
     * Shows the current card
     */
    public final void showCurrentCard() {
        List<SubjectNodeItem> questions = subjectNode.getItems();
        // The check skips an empty node and an index past the end, for example a restored index on
        // a node with fewer items; the card arrives later through onCardLoaded.
        if (questions.size() > 0 && currentIndex < questions.size()) {
            SubjectNodeItem item = questions.get(currentIndex);
            subjectNodeService.loadCard(item.getCardId(), true);
        }
    }
}
