/*
 * Shows a problem's flashcards one at a time, each as a question page and an answer page in two
 * WebViews inside a ViewFlipper. loadFlashcards syncs first when needed, then asks
 * problemRepository for the problem. onStatusesLoaded stores the statuses in cards, and
 * loadCurrentCard asks for the card at currentCard, which onCardLoaded attaches and draws through
 * updateCardView. Chevrons and swipes reset the pick, slide the flipper and load the next card;
 * picking an answer redraws both pages and flips to the answer. currentCard, selectedAnswerId,
 * isShowingQuestion and answerOrderMap survive recreation through the saved state.
 */
package com.obvono.learningtools.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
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
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AnswerJsBridge;
import unnamed.AnswerLookup;
import unnamed.AppComponent;
import unnamed.ActivityModule;
import unnamed.AnswerOrderHelper;
import unnamed.Card;
import unnamed.CardHtmlBuilder;
import unnamed.CardPart;
import unnamed.CardPartHelper;
import unnamed.Flashcard;
import unnamed.HtmlHelper;
import unnamed.ImageEncoder;
import unnamed.SyncRequest;
import unnamed.LogHelper;
import unnamed.Log2;
import unnamed.ProblemItem;
import unnamed.ProblemRepository;
import unnamed.ProblemStatus;
import unnamed.JsBridge;
import unnamed.Session;
import unnamed.ShareHelper;
import unnamed.SyncRepository;
import unnamed.UrlHelper;
import unnamed.CardFlipper;

public class FlashcardConceptActivity
        extends SwipeActivity
        implements JsBridge.Listener, AnswerJsBridge.Callback
{
    /**
     * Activity-scoped component built in onCreate. It fills the two injected fields below and is
     * dropped in onDestroy.
     */
    public AppComponent appComponent;
    @Inject
    public ProblemRepository problemRepository;
    @Inject
    public SyncRepository<Flashcard> flashcardLoader;
    /**
     * One status per card position, replaced as a whole by onStatusesLoaded. It is null until the
     * first list arrives, and a status's card stays null until onCardLoaded sets it.
     */
    public List<ProblemStatus> cards;
    /**
     * Answer order of the current card, kept across recreation so the answers come back in the
     * same order; null means the next loaded card gets a new order.
     */
    public HashMap<Long, Integer> answerOrderMap;
    public int screenWidth;
    /**
     * Both listeners are kept in fields so unregisterCallbacks removes the same instances that
     * registerCallbacks added.
     */
    public ProblemRepository.Listener flashcardListener;
    public SyncRepository.Listener loaderListener;
    /**
     * The same request object is passed to flashcardLoader.prepare every time loadFlashcards runs.
     */
    public final SyncRequest syncRequest = new SyncRequest();

    /**
     * Taken from the problemId extra in onCreate, or -1 when the extra is missing.
     */
    public long problemId = 0;
    /**
     * Zero-based position in cards; the subtitle shows it plus one.
     */
    public int currentCard = 0;
    /**
     * -1 means no answer is picked for the current card; it is reset on every move to another
     * card.
     */
    public long selectedAnswerId = -1;
    /**
     * True while child 0, the question page, is shown; false while child 1, the answer page, is
     * shown.
     */
    public boolean isShowingQuestion = true;
    public boolean swiped = false;

    public ViewFlipper viewFlipper;

    public WebView questionWebView;

    public WebView answerWebView;

    public SvgImageView prevImage;

    public SvgImageView nextImage;

    public SvgImageView flipImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.FlashcardConcept);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_concept);

        if (Session.getCurrentUser() == null) {
            finish();
        }

        // Binding must come after setContentView so the flipper, both WebViews and the images
        // exist to be found.
        ButterKnife.bind(this);

        this.resetActionBar();
        // Injection has to happen before registerCallbacks and loadFlashcards, which use
        // problemRepository and flashcardLoader.
        appComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
        appComponent.inject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            String problemTitle = getIntent().getStringExtra("problemName");
            if (problemTitle != null) {
                setPageTitle(problemTitle);
            }
        }
        problemId = getIntent().getLongExtra("problemId", -1);
        this.setTitleImage("flashcards.svg");

        LearningToolsApplication.setCurrentActivityId(5);

        // The chevrons and the flip image stay hidden until updateCardView draws the first card.
        prevImage.setVisibility(View.INVISIBLE);
        nextImage.setVisibility(View.INVISIBLE);
        flipImage.setVisibility(View.INVISIBLE);

        // Listeners are added before loadFlashcards so no callback from this load is missed.
        registerCallbacks();

        // animateCardSlide needs this width to move a card fully off screen.
        measureScreenWidth();

        // JavaScript is turned on before any page loads, since both bridges and the scroll script
        // depend on it.
        configureWebView(questionWebView);
        configureWebView(answerWebView);

        JsBridge questionJsBridge = new JsBridge(this);
        // Both pages reach their bridge under the name Android, which the answer page's script
        // calls as Android.bodyClicked().
        questionWebView.addJavascriptInterface(questionJsBridge, "Android");
        questionJsBridge.addListener(this);

        AnswerJsBridge answerJsBridge = new AnswerJsBridge(this);
        answerWebView.addJavascriptInterface(answerJsBridge, "Android");
        answerJsBridge.setCallback(this);

        loadFlashcards();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // These keys match the ones written in onSaveInstanceState.
        currentCard = savedInstanceState.getInt("currentCard");
        selectedAnswerId = savedInstanceState.getLong("selectedAnswerProblemQuestionAnswerId");
        isShowingQuestion = savedInstanceState.getBoolean("isShowingQuestion");
        answerOrderMap = (HashMap<Long, Integer>)savedInstanceState.getSerializable("answerOrderMap");
        // The cards may have loaded in onCreate already: the kept card is loaded again in its order.
        loadCurrentCard();

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A rebuilt flipper starts on its first child, so the side saved in isShowingQuestion is
        // set again here.
        if (isShowingQuestion) {
            viewFlipper.setDisplayedChild(0);
        } else {
            viewFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt("currentCard", currentCard);
        savedState.putLong("selectedAnswerProblemQuestionAnswerId", selectedAnswerId);
        savedState.putBoolean("isShowingQuestion", isShowingQuestion);
        // The map may be null, which restores as null and gives the card a fresh order.
        savedState.putSerializable("answerOrderMap", answerOrderMap);
    }

    @Override
    public void onPageLoaded() {
    }

    /**
     * Runs after a card is attached. With no saved map it creates an order from the card's
     * answers; after recreation it applies the saved map to the same answers, so both pages show
     * the order the user saw before.
     */
    public final void updateAnswerOrderMap() {
        Card card = cards.get(currentCard).getCard();
        if (card != null) {
            if (answerOrderMap != null) {
                AnswerOrderHelper.applyOrder(card.getAnswers(), answerOrderMap);
            } else {
                answerOrderMap = AnswerOrderHelper.createOrder(card.getAnswers());
            }
        }
    }

    /**
     * isSyncRequired(3600L) decides whether to sync first. After a successful refresh,
     * loaderListener calls requestProblemFlashcards. Otherwise cards are requested at once.
     */
    public final void loadFlashcards() {
        // The problem's record and syncRequest are handed to the loader before it is asked whether
        // a sync is due.
        Flashcard flashcard = problemRepository.getProblem(this.problemId);
        flashcardLoader.prepare(syncRequest, flashcard);

        if (flashcardLoader.isSyncRequired(3600L)) {
            // This progress is closed by onSyncError or onUnauthorized, or followed by the
            // progress from requestProblemFlashcards after onSyncComplete.
            showProgress(R.string.progress_loading_flashcards);
            flashcardLoader.sync();
        } else {
            requestProblemFlashcards();
        }
    }

    /**
     * Blank pages hide the old card while the flipper slides away, so the old content is not shown
     * during the slide.
     */
    public final void clearWebViews() {
        final String html = "<!DOCTYPE html><html></html>";
        final String baseUrl = UrlHelper.getBaseUrl("https://www.studyapp.example");

        this.questionWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        this.answerWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    public final void flipCard() {
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConcept);
        builder.setAction(AnalyticsEvent.EventAction.Selected);
        builder.setTarget(AnalyticsEvent.EventTarget.FlipCard);
        eventTracker.track(builder.build());

        // The flag changes before the animation starts, so a save during the flip keeps the side
        // now being shown.
        isShowingQuestion = !isShowingQuestion;

        // set visibility of the flip image
        flipImage.setVisibility(isShowingQuestion ? View.INVISIBLE : View.VISIBLE);

        // Landscape flips the card vertically and portrait horizontally, both over the flip_speed
        // duration.
        CardFlipper.flip(
                viewFlipper,
                getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE ?
                        CardFlipper.FlipDirection.BOTTOM_TOP : CardFlipper.FlipDirection.LEFT_RIGHT,
                getResources().getInteger(R.integer.flip_speed)
        );
    }

    public final void measureScreenWidth() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashcard_by_concept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only share is handled here; every other item goes to the superclass.
            case R.id.action_share: {
                shareProblem();
                return true;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void shareProblem() {
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConcept);
        builder.setAction(AnalyticsEvent.EventAction.Selected);
        builder.setTarget(AnalyticsEvent.EventTarget.Share);
        eventTracker.track(builder.build());
        ShareHelper.share(this);
    }

    /**
     * The progress shown here is hidden in onCardLoaded, in onStatusesLoaded when there are no
     * cards, or in the loader error callbacks.
     */
    public final void requestProblemFlashcards() {
        showProgress(R.string.progress_loading);
        problemRepository.loadProblem(this.problemId);
    }

    /**
     * Asks only for the question of the status at currentCard; a null list or an out-of-range
     * position asks for nothing. The result comes back through onCardLoaded.
     */
    public final void loadCurrentCard() {
        if (cards != null && currentCard >= 0 && currentCard < cards.size()) {
            ProblemStatus problemStatus = cards.get(currentCard);
            problemRepository.loadQuestion(problemStatus.getQuestionId(), true);
        }
    }

    public final void registerCallbacks() {
        flashcardListener = new ProblemRepository.Listener() {
            @Override
            public void onCardLoaded(final Card card) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is dismissed for every loaded card, even one that no longer
                        // matches the current position.
                        dismissProgressDialog();

                        // The loaded card is attached to the status at currentCard when it is that
                        // status's question; a card asked for at an earlier position is dropped.
                        // Answer order is applied before rendering, so both pages show the same
                        // order.
                        if (cards != null && currentCard < cards.size() && card != null
                                && card.getId() == cards.get(currentCard).getQuestionId()) {
                            ProblemStatus cardStatus = cards.get(currentCard);
                            cardStatus.setCard(card);
                            updateAnswerOrderMap();

                            // The flipper becomes clickable only once a matching card is in place.
                            viewFlipper.setClickable(true);

                            // update UI
                            updateCardView();
                        }
                    }
                });
            }

            @Override
            public void onStatusesLoaded(final List<ProblemStatus> problemFlashcards) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the whole list, then asks for the card at the current position.
                        // With no cards nothing is asked for, so the loading ends here.
                        cards = problemFlashcards;
                        if (cards.isEmpty()) {
                            dismissProgressDialog();
                        }

                        loadCurrentCard();
                    }
                });
            }

            @Override
            public void onProblemsLoaded(final List<ProblemItem> problemItems) {
            }

            @Override
            public void onProblemsLoaded(List<ProblemItem> problemItems, List<ProblemItem> problemListItems) {
            }
        };

        // The listener stays registered until onDestroy calls unregisterCallbacks.
        problemRepository.addListener(this.flashcardListener);

        // setup listener for flashcard loader
        loaderListener = new SyncRepository.Listener() {
            @Override
            public void onSyncComplete(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a sync, the statuses are requested, which shows a new progress
                        // dialog.
                        requestProblemFlashcards();
                    }
                });
            }

            @Override
            public void onSyncError(Object o, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress opened in loadFlashcards and shows the loader's
                        // message in an alert titled for this screen.
                        dismissProgressDialog();

                        AlertHelper.showAlert(FlashcardConceptActivity.this,
                                getString(R.string.title_activity_fc_by_concept),
                                message,
                                true);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Follows the same path as a sync error, but with a fixed message.
                        dismissProgressDialog();

                        AlertHelper.showAlert(FlashcardConceptActivity.this,
                                getString(R.string.title_activity_fc_by_concept),
                                "Unauthorized",
                                true);
                    }
                });

            }

            @Override
            public void onSyncProgress(int percent) {

            }
        };
        flashcardLoader.addListener(loaderListener);

    }

    public final void unregisterCallbacks() {
        // Removing both listeners stops the repositories from calling back into this activity
        // after it is destroyed.
        flashcardLoader.removeListener(this.loaderListener);
        problemRepository.removeListener(this.flashcardListener);
    }

    /**
     * Redraws both pages for the card at currentCard and updates the chevrons, the flip image and
     * the subtitle. For example, with 5 cards, position 0 hides the back chevron, and position 4
     * hides the next chevron while the subtitle gets 5 and 5; a single card hides both chevrons.
     */
    public final void updateCardView() {
        Log2.debug("selectedAnswerProblemQuestionAnswerId: %d", this.selectedAnswerId);

        if (cards == null || cards.get(currentCard) == null)
            return;

        ProblemStatus problemStatus = cards.get(currentCard);
        Card card = problemStatus.getCard();
        // A status whose card has not loaded yet draws nothing.
        if (card == null) {
            return;
        }

        // The pick is looked up by id so both pages can show it.
        CardPart selectedAnswer = CardPartHelper.findAnswer(card, selectedAnswerId);

        // update question and answer WebViews
        renderQuestion(card, selectedAnswer);
        // Both pages are rebuilt from the same card and pick, so they stay in step.
        renderAnswer(card, selectedAnswer);

        // control visibility of previous chevron image
        prevImage.setVisibility((currentCard == 0) ? View.INVISIBLE : View.VISIBLE);

        // control visibility of next chevron image
        nextImage.setVisibility((currentCard == cards.size() - 1) ? View.INVISIBLE : View.VISIBLE);

        // control visibility of flip image
        flipImage.setVisibility(isShowingQuestion ? View.INVISIBLE : View.VISIBLE);

        // set pager text
        setSubtitle(getString(R.string.flash_card_of_card, Integer.toString(currentCard + 1), Integer.toString(cards.size())));
    }

    /**
     * The builder's question HTML gets a doctype and is loaded against the app's base URL, so
     * relative references resolve against it.
     */
    public final void renderQuestion(final Card card, final CardPart selectedAnswer) {
        // build the html for the question
        final String questionHtml = CardHtmlBuilder.buildQuestionHtml(
                    this,
                    card,
                    selectedAnswer);

        final String rootDir = UrlHelper.getBaseUrl("https://www.studyapp.example");
        String html = "<!DOCTYPE html>" + questionHtml;
        questionWebView.loadDataWithBaseURL(rootDir, html, "text/html", "utf-8", null);
    }

    /**
     * The answer page is assembled here: a head with the shared head content plus the scroll
     * script, and a body with the explanation HTML, joined inside an html tag.
     */
    public final void renderAnswer(Card card, CardPart selectedAnswer) {
        // build up the initial content of the HTML
        String head = HtmlHelper.wrapTag("head", CardHtmlBuilder.buildHead(this, getScrollScript()));
        String body = HtmlHelper.wrapTag("body", buildExplanationHtml(card, selectedAnswer));

        // build the actual HTML
        StringBuilder htmlBuilder = new StringBuilder();
        HtmlHelper.appendTag(htmlBuilder, "html", head + body);
        String html = "<!DOCTYPE html>" + htmlBuilder.toString();

        // now actually put that HTML into the web view
        final String rootDir = UrlHelper.getBaseUrl("https://www.studyapp.example");
        answerWebView.loadDataWithBaseURL(rootDir, html, "text/html", "utf-8", null);
    }

    /**
     * Script for the answer page. Once the document is parsed, a tap anywhere in the body calls
     * Android.bodyClicked() and cancels the tap's default action, and the page jumps to the
     * explanation-anchor that buildExplanationHtml writes at the top of the explanation box.
     */
    public final String getScrollScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("<script type=\"text/javascript\">\n");
        sb.append("  function scrollTo(hash) {\n");
        sb.append("    location.hash = \"#\" + hash;\n");
        sb.append("  }\n");
        sb.append("  document.addEventListener('DOMContentLoaded', function() {\n");
        sb.append("    var bodyElem = document.getElementsByTagName(\"body\")[0];\n");
        sb.append("    if (bodyElem) {\n");
        sb.append("      bodyElem.addEventListener('click', function(event) {\n");
        sb.append("        Android.bodyClicked();\n");
        sb.append("        event.preventDefault();\n");
        sb.append("      });\n");
        sb.append("    }\n");
        sb.append("    scrollTo(\"explanation-anchor\");\n");
        sb.append("  });\t\n");
        sb.append("</script>\n");
        return sb.toString();
    }

    /**
     * Builds the answer body from the styles, the question between its optional prefix and suffix,
     * and then the explanation box. For example, with correct id 3, a pick of 7 shows a Your
     * Answer line and then the Correct Answer line, while a pick of 3 or no pick shows only the
     * Correct Answer line.
     */
    public final String buildExplanationHtml(Card card, CardPart selectedAnswer) {

        StringBuilder sb = new StringBuilder();

        sb.append(String.format("<style type=\"text/css\">%s</style>",
                CardHtmlBuilder.getStyles(this)));
        // open the example element here
        sb.append("<div class=\"example\">");

        // open the question element here
        sb.append("<div class=\"box question\">");

        // append the question box content here
        String prefix = card.getPrefix();
        String main = card.getQuestion();
        String suffix = card.getSuffix();

        // A null prefix or suffix becomes an empty string.
        sb.append((prefix == null) ? "" : prefix)
                .append(main)
                .append((suffix == null) ? "" : suffix);

        // close the question element here
        sb.append("</div>");

        // open the explanation element here
        sb.append("<div class=\"box explanation\">");

        // append the actual content here
        sb.append("<a name=\"explanation-anchor\" />");

        // get the correct answer and the result icon images
        CardPart correctOption = CardPartHelper.findCorrectAnswer(card);
        // When no correct answer is found, neither answer line is written and only the explanation
        // follows.
        if (correctOption != null) {

            String correctImg = ImageEncoder.encodeAsset(this, "results_correct.png", "class=\"correct\"");
            String incorrectImg = ImageEncoder.encodeAsset(this, "results_incorrect.png", "class=\"correct\"");

            if (selectedAnswer != null && selectedAnswer.getId() != correctOption.getId()) {
                String div = String.format("<div>%s<strong>Your Answer:</strong> %s</div>", incorrectImg, selectedAnswer.getText());
                sb.append(div);
            }

            String div = String.format("<div>%s<strong>Correct Answer:</strong> %s</div>", correctImg, correctOption.getText());
            sb.append(div);
        }

        // The explanation is added in every case, whether or not a correct answer was found.
        String div = String.format("<div><strong>Explanation:</strong> %s</div>", card.getExplanation());
        sb.append(div);

        // close the explanation element here
        sb.append("</div>");

        // close the example element here
        sb.append("</div><br/>");


        // return the generated HTML
        return sb.toString();
    }

    public final void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Console output from the page goes to the debug log; returning true marks the message as
        // handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log2.debug("%s console: %s", LogHelper.getTag(), cm.message());
                return true;
            }
        });

        // Returning true for every URL keeps the WebView from navigating away from the card pages.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return true;
            }
        });
    }

    /**
     * The flip image is visible only on the answer side, so a click on it turns the card back to
     * the question.
     */
    public void cardFlipClicked() {
        flipCard();
    }

    /**
     * A click on the answer WebView also flips the card.
     */
    public void answerViewClicked() {
        flipCard();
    }

    /**
     * The page sends a one-based position, so index 1 means the first answer in the list. When an
     * answer exists there, the pick is stored and tracked; either way, the card is then redrawn
     * and flipped.
     */
    @Override
    public void onAnswerSelectedJs(final int index) {
        // The work touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cards != null && currentCard >= 0) {
                    ProblemStatus cardStatus = cards.get(currentCard);
                    Card card = cardStatus.getCard();

                    if (card != null) {
                        CardPart answer = AnswerLookup.getOrNull(card.getAnswers(), index - 1);
                        if (answer != null) {
                            selectedAnswerId = answer.getId();

                            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
                            builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConcept);
                            builder.setAction(AnalyticsEvent.EventAction.Selected);
                            builder.setTarget(AnalyticsEvent.EventTarget.Answer);
                            builder.addParam(AnalyticsEvent.EventParam.Value, selectedAnswerId);
                            eventTracker.track(builder.build());
                        }

                        updateCardView();
                        flipCard();
                    }
                }
            }
        });
    }

    @Override
    public void onAnswerReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flipCard();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the component is dropped.
        unregisterCallbacks();
        appComponent = null;

        super.onDestroy();
    }

    @Override
    public void onSwipeLeft(MotionEvent start, MotionEvent end) {
        // swiped marks the move as a swipe for analytics and is cleared once a move is tracked,
        // or here when the swipe moved nothing.
        swiped = true;
        onNextClicked();
        swiped = false;
    }

    @Override
    public void onSwipeRight(MotionEvent start, MotionEvent end) {
        swiped = true;
        onPrevClicked();
        swiped = false;
    }

    /**
     * Moves back one card unless already at the first. It tracks a button or swipe move, clears
     * the pick and the answer order so the earlier card starts fresh, returns to the question
     * side, then slides.
     */
    public void onPrevClicked() {
        if (currentCard > 0) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConcept);
            builder.setAction(AnalyticsEvent.EventAction.Selected);
            builder.setTarget(swiped ? AnalyticsEvent.EventTarget.SwipeRight : AnalyticsEvent.EventTarget.Button);
            builder.addParam(AnalyticsEvent.EventParam.Value, AnalyticsEvent.EventTarget.PreviousQuestion.getValue());
            eventTracker.track(builder.build());
            swiped = false;

            selectedAnswerId = -1;
            answerOrderMap = null;
            currentCard--;

            // From the answer side (child 1), showPrevious returns to the question with animations
            // cleared, so the switch is instant and happens before the slide.
            if (!isShowingQuestion) {
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                viewFlipper.showPrevious();
                isShowingQuestion = true;
                flipImage.setVisibility(View.INVISIBLE);
            }

            // A direction of 1 slides the card off to the right.
            animateCardSlide(1);
        }
    }

    public void onNextClicked() {
        // Needs a loaded list and a card after this one; for example, with 5 cards, positions 0 to
        // 3 can move on.
        if (cards != null && currentCard < cards.size() - 1) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.FlashcardConcept);
            builder.setAction(AnalyticsEvent.EventAction.Selected);
            builder.setTarget(swiped ? AnalyticsEvent.EventTarget.SwipeLeft : AnalyticsEvent.EventTarget.Button);
            builder.addParam(AnalyticsEvent.EventParam.Value, AnalyticsEvent.EventTarget.NextQuestion.getValue());
            eventTracker.track(builder.build());
            swiped = false;

            selectedAnswerId = -1;
            answerOrderMap = null;
            currentCard++;

            if (!isShowingQuestion) {
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                viewFlipper.showPrevious();
                isShowingQuestion = true;
                flipImage.setVisibility(View.INVISIBLE);
            }

            // A direction of -1 slides the card off to the left, the same way a left swipe moves.
            animateCardSlide(-1);
        }
    }

    /**
     * Moves the flipper by direction times the screen width and blanks both pages as it starts.
     * For next on a 1080-pixel screen that is -1080. When the slide ends, it loads the card at
     * currentCard and slides back to 0.
     */
    public final void animateCardSlide(int direction) {
        // on Jelly Bean and older, skip the slide animation
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            // On these versions the card loads without being blanked or slid.
            loadCurrentCard();
            return;
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewFlipper, "translationX", direction * screenWidth);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                clearWebViews();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // load the new card
                loadCurrentCard();

                // slide the flipper back into place
                ObjectAnimator.ofFloat(viewFlipper, "translationX", 0).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Only the outward slide uses flip_speed; the slide back uses ObjectAnimator's default
        // duration.
        objectAnimator.setDuration(getResources().getInteger(R.integer.flip_speed)).start();
    }

}
